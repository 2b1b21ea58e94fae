// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidGraphicFactory,
// whose bitmaps have sizes but no pixels and whose canvases draw nothing.
package org.mapsforge.map.android.graphics;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.model.DisplayModel;

import java.io.InputStream;

/**
 * Bitmaps from this factory keep only a size and a reference count, and its canvases, paths and
 * matrices do nothing, unlike mapsforge, whose factory wraps Android graphics that hold and draw
 * pixels.
 */
public final class AndroidGraphicFactory implements GraphicFactory {

    /**
     * Starts as a factory built without an application, so it is usable before createInstance,
     * whereas mapsforge leaves INSTANCE null until createInstance is called.
     */
    public static AndroidGraphicFactory INSTANCE = new AndroidGraphicFactory(null);

    private AndroidGraphicFactory(Application application) {
        if (application != null) {
            DisplayModel.setDeviceScaleFactor(
                    application.getResources().getDisplayMetrics().density);
        }
    }

    public static void createInstance(Application application) {
        INSTANCE = new AndroidGraphicFactory(application);
    }

    public static Bitmap convertToBitmap(Drawable drawable) {
        // Only the drawable's intrinsic size is kept and the drawable is never drawn, where
        // mapsforge paints it into the new bitmap.
        return new AndroidBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public Bitmap createBitmap(int width, int height) {
        return new AndroidBitmap(width, height);
    }

    @Override
    public Bitmap createBitmap(int width, int height, boolean isTransparent) {
        return new AndroidBitmap(width, height);
    }

    @Override
    public Canvas createCanvas() {
        return new AndroidCanvas();
    }

    @Override
    public int createColor(Color color) {
        switch (color) {
            case BLACK:
                return 0xFF000000;
            case BLUE:
                return 0xFF0000FF;
            case GREEN:
                return 0xFF00FF00;
            case RED:
                return 0xFFFF0000;
            case TRANSPARENT:
                return 0x00000000;
            case WHITE:
                return 0xFFFFFFFF;
            default:
                throw new IllegalArgumentException("unknown color: " + color);
        }
    }

    @Override
    public int createColor(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    @Override
    public Matrix createMatrix() {
        return new AndroidMatrix();
    }

    @Override
    public Paint createPaint() {
        return new AndroidPaint();
    }

    @Override
    public Path createPath() {
        return new AndroidPath();
    }

    @Override
    public PointTextContainer createPointTextContainer(Point xy, Display display, int priority,
            String text, Paint paintFront, Paint paintBack, SymbolContainer symbolContainer,
            Position position, int maxTextWidth) {
        return new AndroidPointTextContainer(xy, display, priority, text, paintFront, paintBack,
                symbolContainer, position, maxTextWidth);
    }

    @Override
    public ResourceBitmap createResourceBitmap(InputStream inputStream, int hash) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return AndroidResourceBitmap.get(hash, options.outWidth, options.outHeight);
    }

    @Override
    public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) {
        // The stream and the transparency flag are ignored, so the tile is blank instead of
        // holding the decoded image.
        return new AndroidTileBitmap(tileSize);
    }

    @Override
    public TileBitmap createTileBitmap(int tileSize, boolean isTransparent) {
        return new AndroidTileBitmap(tileSize);
    }

    /** No Android-only sources: the caller then reads the source from the class path or a file. */
    @Override
    public InputStream platformSpecificSources(String relativePathPrefix, String src) {
        return null;
    }

    @Override
    public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int width,
            int height, int percent, int hash) {
        // The SVG stream, scale factor and percent are ignored, and the given width and height
        // become the bitmap's size, so nothing is rendered.
        return AndroidResourceBitmap.get(hash, width, height);
    }
}
