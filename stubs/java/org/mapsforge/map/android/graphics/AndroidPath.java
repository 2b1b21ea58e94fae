// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidPath, a path that is
// never drawn.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.FillRule;
import org.mapsforge.core.graphics.Path;

class AndroidPath implements Path {

    @Override
    public void clear() {
    }

    @Override
    public void lineTo(float x, float y) {
    }

    @Override
    public void moveTo(float x, float y) {
    }

    @Override
    public void setFillRule(FillRule fillRule) {
    }
}
