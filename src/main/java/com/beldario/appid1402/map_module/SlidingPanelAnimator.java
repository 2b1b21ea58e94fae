/*
 * When the search field gets focus, slides the panel up by its own height over 200 ms, then hides
 * it and shows the result list in its place. Does nothing if the panel is absent or already not
 * visible, so focus events after the slide have no effect.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Slides the search type chooser up out of the way when the search field gets the focus, so the
 * result list takes its place.
 */
public class SlidingPanelAnimator {

    Activity activity;
    LinearLayout panel;
    ListView resultsList;

    public SlidingPanelAnimator(Activity activity, LinearLayout panel, ListView resultsList) {
        this.activity = activity;
        this.panel = panel;
        this.resultsList = resultsList;
    }

    public void onSearchFieldFocus() {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        // Y runs from 0 to -1.0 of the panel's own height, so the panel ends just above its
        // starting place; X stays at 0.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        slide.setDuration(200);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes GONE only at the end, because a view animation does not move
                // the view itself. The result list appears only after the slide has finished.
                panel.setVisibility(View.GONE);
                if (resultsList != null) {
                    resultsList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(slide);
    }
}
