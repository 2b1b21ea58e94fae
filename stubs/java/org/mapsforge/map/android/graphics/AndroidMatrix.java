// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidMatrix, a no-op
// transform.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Matrix;

class AndroidMatrix implements Matrix {

    @Override
    public void reset() {
    }

    @Override
    public void rotate(float theta) {
    }

    @Override
    public void rotate(float theta, float pivotX, float pivotY) {
    }

    @Override
    public void scale(float scaleX, float scaleY) {
    }

    @Override
    public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
    }

    @Override
    public void translate(float translateX, float translateY) {
    }
}
