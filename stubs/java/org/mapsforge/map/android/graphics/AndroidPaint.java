// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidPaint, which keeps
// colour, stroke width, style and text size.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Align;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Cap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.FontFamily;
import org.mapsforge.core.graphics.FontStyle;
import org.mapsforge.core.graphics.Join;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.Point;

/**
 * Text sizes here are estimates, not font measurements as in mapsforge: height is the text size
 * rounded, and width is 0.6 of it per character, so "abc" at size 12 gives round(21.6) = 22.
 */
public class AndroidPaint implements Paint {

    private int color = 0xFF000000;
    private float strokeWidth;
    private Style style = Style.FILL;
    private float textSize = 12f;

    AndroidPaint() {
    }

    @Override
    public int getTextHeight(String text) {
        return Math.round(textSize);
    }

    @Override
    public int getTextWidth(String text) {
        return Math.round(text.length() * textSize * 0.6f);
    }

    @Override
    public boolean isTransparent() {
        return (color >>> 24) == 0;
    }

    @Override
    public void setBitmapShader(Bitmap bitmap) {
    }

    @Override
    public void setBitmapShaderShift(Point origin) {
    }

    @Override
    public void setColor(Color color) {
        this.color = AndroidGraphicFactory.INSTANCE.createColor(color);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    /** Stand-in accessor: the ARGB colour. */
    public int getColor() {
        return color;
    }

    @Override
    public void setDashPathEffect(float[] strokeDasharray) {
    }

    @Override
    public void setStrokeCap(Cap cap) {
    }

    @Override
    public void setStrokeJoin(Join join) {
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** Stand-in accessor. */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    /** Stand-in accessor. */
    public Style getStyle() {
        return style;
    }

    @Override
    public void setTextAlign(Align align) {
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void setTypeface(FontFamily fontFamily, FontStyle fontStyle) {
    }
}
