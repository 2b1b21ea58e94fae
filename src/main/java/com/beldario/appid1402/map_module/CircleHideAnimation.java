/*
 * Slides a CircleSmallView down by lowering its bottom margin a little on each frame, then removes
 * it from layout when the run ends.
 */
package com.beldario.appid1402.map_module;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class CircleHideAnimation extends Animation{

    private final int marginDelta;
    private final int startMargin;
    private final CircleSmallView owner;

    CircleHideAnimation(CircleSmallView owner, int startMargin, int finishMargin) {
        this.owner=owner;
        this.startMargin=startMargin;
        marginDelta=finishMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)owner.getLayoutParams();
        // The margin falls linearly from startMargin by the whole delta: with startMargin 100 and
        // delta 80, a time of 0.5 gives 100-40=60, and the final frame gives 20.
        final int newMarginBottom=startMargin-(int)(marginDelta*interpolatedTime);
        params.bottomMargin=newMarginBottom;
        owner.setLayoutParams(params);
        // hide the view once the animation has finished
        if(interpolatedTime==1)
            owner.setVisibility(View.GONE);
    }
}
