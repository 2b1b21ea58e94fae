/*
 * Hides a header bar while the user scrolls down a list and brings it back when they scroll up.
 * onScroll compares the first visible row with the one from the previous call and starts slideUp
 * or slideDown when the direction changes. headerHidden keeps a slide from restarting while
 * scrolling continues the same way. Each slide is a 200 ms translate by the header's own height;
 * when it ends, the real top margin is set to match, so the layout itself moves and not only the
 * drawing.
 */
package com.beldario.appid1402.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class HeaderScrollListener implements AbsListView.OnScrollListener {
	final String tag = "ListViewListener";
	int lastFirstVisibleItem = 0;
	/**
	 * True from the start of a slideUp until the next slideDown; resetMargin does not change it.
	 */
	boolean headerHidden = false;
	LinearLayout header;

	public HeaderScrollListener(LinearLayout header) {
		Log.d(tag, tag);
		this.header = header;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void slideUp() {
		Log.d(tag, "slideToUp");
		// Moves from 0 to -1 times the header's own height, so the header slides fully out above
		// its top edge.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		slide.setDuration(200);
		// Fill after keeps the header drawn at the end position until onAnimationEnd replaces the
		// transform with a margin.
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		header.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				header.clearAnimation();
				// The cast needs the header's parent to be a RelativeLayout, otherwise it throws.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
						.getLayoutParams();
				// A negative top margin equal to the height, e.g. -120 for a 120 px header, keeps
				// it laid out off screen once clearAnimation removes the transform.
				params.setMargins(0, -1 * header.getHeight(), 0, 0);
				header.setLayoutParams(params);
			}

		});

	}

	public void slideDown() {
		// Starts from the hidden position set by the negative margin and moves down by one height,
		// back to where margin 0 places it.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slide.setDuration(200);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		header.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				header.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				header.setLayoutParams(params);
			}

		});
	}

	public void resetMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(params);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: the first visible row going from 3 to 4 with the header shown hides it; 4 to 4
		// does nothing; 4 to 2 while hidden shows it again.
		if (firstVisibleItem > lastFirstVisibleItem && !headerHidden) {
			headerHidden = true;
			slideUp();
		} else if (firstVisibleItem < lastFirstVisibleItem && headerHidden) {
			headerHidden = false;
			slideDown();
		}
		lastFirstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(tag, "scrollState= " + scrollState);

	}
}
