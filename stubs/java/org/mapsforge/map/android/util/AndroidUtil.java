// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: util.AndroidUtil, whose
// tile cache is an in-memory cache sized to the screen.
package org.mapsforge.map.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * A cache that holds the tiles covering the screen times the overdraw factor, scaled by
     * screenRatio. The id names the cache; an in-memory cache needs no folder for it.
     */
    public static TileCache createTileCache(Context context, String id, int tileSize,
            float screenRatio, double overdraw) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int across = (int) Math.ceil(metrics.widthPixels * overdraw / tileSize) + 1;
        int down = (int) Math.ceil(metrics.heightPixels * overdraw / tileSize) + 1;
        int capacity = Math.max(1, (int) (across * down * screenRatio));
        // Mapsforge adds a file-system level; these tiles die with the process.
        return new InMemoryTileCache(capacity);
    }
}
