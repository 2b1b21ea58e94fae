package com.beldario.appid1402.helper;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A ShapeDrawable with rounded corners filled with one solid colour.
 */
public class RoundedDrawble extends ShapeDrawable {

    public RoundedDrawble(float radius, int color) {
        // Eight radii, an x/y pair for each corner, all equal; a null inset gives a solid shape.
        super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        this.getPaint().setColor(color);
    }
}
