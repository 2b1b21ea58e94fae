// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidBitmap, a bitmap
// that has a size and a reference count but no pixels.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Bitmap;

import java.io.OutputStream;

public class AndroidBitmap implements Bitmap {

    private int width;
    private int height;
    private int refCount = 1;

    AndroidBitmap(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    @Override
    public void compress(OutputStream outputStream) {
    }

    @Override
    public synchronized void decrementRefCount() {
        refCount--;
    }

    @Override
    public synchronized void incrementRefCount() {
        refCount++;
    }

    /** Stand-in accessor: references held; the bitmap is released when this reaches 0. */
    public synchronized int getRefCount() {
        return refCount;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void scaleTo(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    @Override
    public void setBackgroundColor(int color) {
    }
}
