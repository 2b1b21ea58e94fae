// Stand-in for the Android half of mapsforge 0.5.0 (mapsforge-map-android, not on Maven Central for
// 0.5), on the real mapsforge core/map/map-reader 0.5.0 jars; it renders nothing: AndroidPointTextContainer,
// a label that is placed but never drawn.
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;

class AndroidPointTextContainer extends PointTextContainer {

    AndroidPointTextContainer(Point xy, Display display, int priority, String text,
            Paint paintFront, Paint paintBack, SymbolContainer symbolContainer, Position position,
            int maxTextWidth) {
        super(xy, display, priority, text, paintFront, paintBack, symbolContainer, position,
                maxTextWidth);
    }

    @Override
    public void draw(Canvas canvas, Point origin, Matrix matrix) {
    }
}
