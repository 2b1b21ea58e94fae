// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidTileBitmap, a
// square tile of the map without pixels.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.TileBitmap;

public class AndroidTileBitmap extends AndroidBitmap implements TileBitmap {

    AndroidTileBitmap(int tileSize) {
        super(tileSize, tileSize);
    }
}
