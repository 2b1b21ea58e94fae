/*
 * Raises a CircleSmallView's bottom margin by a fixed amount over the animation run and leaves its
 * visibility as it is.
 */
package com.beldario.appid1402.map_module;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class CircleShowAnimation extends Animation{
    private final int marginDelta;
    private final int startMargin;
    private final CircleSmallView owner;

    CircleShowAnimation(CircleSmallView owner, int startMargin, int finishMargin){
        this.owner=owner;
        this.startMargin=startMargin;
        marginDelta=finishMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)owner.getLayoutParams();
        // The third constructor argument is used as this delta: with startMargin 20 and delta 80,
        // a time of 0.25 gives 20+20=40, and the final frame gives 100.
        final int newMarginBottom=startMargin+(int)(marginDelta*interpolatedTime);
        params.bottomMargin=newMarginBottom;
        owner.setLayoutParams(params);
    }
}
