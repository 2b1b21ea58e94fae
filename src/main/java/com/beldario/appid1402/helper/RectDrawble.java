package com.beldario.appid1402.helper;

import android.graphics.drawable.ShapeDrawable;

/**
 * A ShapeDrawable filled with one solid colour.
 */
public class RectDrawble extends ShapeDrawable {

    public RectDrawble(int color) {

        // If the color isn't set, the shape uses black as the default.
        this.getPaint().setColor(color);
    }
}
