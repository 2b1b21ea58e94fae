// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidCanvas, which draws
// nothing.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Dimension;

/**
 * Every draw, fill and clip call here has an empty body, so nothing ever reaches the bitmap,
 * unlike mapsforge's AndroidCanvas, which draws through an Android Canvas onto the bitmap it is
 * given.
 */
class AndroidCanvas implements Canvas {

    private Bitmap bitmap;

    @Override
    public void destroy() {
        bitmap = null;
    }

    @Override
    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int left, int top) {
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix) {
    }

    @Override
    public void drawCircle(int x, int y, int radius, Paint paint) {
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, Paint paint) {
    }

    @Override
    public void drawPath(Path path, Paint paint) {
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
    }

    @Override
    public void drawTextRotated(String text, int x1, int y1, int x2, int y2, Paint paint) {
    }

    @Override
    public void fillColor(Color color) {
    }

    @Override
    public void fillColor(int color) {
    }

    @Override
    public void resetClip() {
    }

    @Override
    public void setClip(int left, int top, int width, int height) {
    }

    @Override
    public void setClipDifference(int left, int top, int width, int height) {
    }
}
