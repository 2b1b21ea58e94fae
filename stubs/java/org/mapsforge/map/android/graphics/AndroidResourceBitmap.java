// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidResourceBitmap, the
// bitmaps of render-theme symbols, shared by hash code until clearResourceBitmaps().
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.ResourceBitmap;

import java.util.HashMap;
import java.util.Map;

public class AndroidResourceBitmap extends AndroidBitmap implements ResourceBitmap {

    private static final Map<Integer, AndroidResourceBitmap> RESOURCE_BITMAPS =
            new HashMap<Integer, AndroidResourceBitmap>();

    AndroidResourceBitmap(int width, int height) {
        super(width, height);
    }

    static synchronized AndroidResourceBitmap get(int hash, int width, int height) {
        AndroidResourceBitmap bitmap = RESOURCE_BITMAPS.get(hash);
        if (bitmap == null) {
            bitmap = new AndroidResourceBitmap(width, height);
            RESOURCE_BITMAPS.put(hash, bitmap);
        } else {
            bitmap.incrementRefCount();
        }
        return bitmap;
    }

    public static synchronized void clearResourceBitmaps() {
        RESOURCE_BITMAPS.clear();
    }
}
