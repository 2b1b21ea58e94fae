/*
 * Builds the same rounded, state-coloured button as EasyButton, with a centred white title whose
 * text size the caller chooses, but with no click action of its own.
 */
package com.beldario.appid1402.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.RoundedDrawble;

public class EasyTextButton extends RelativeLayout {
	final String logTag = "EasyButton";
	
	public EasyTextButton(final Context context, final String title, final int color, int textSize) {
		super(context);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] {android.R.attr.state_pressed}, new RoundedDrawble(Helper.dipToPixels(context, 10), 0xFF888888));
		drawable.addState(new int[] {android.R.attr.state_focused}, new RoundedDrawble(Helper.dipToPixels(context, 10), 0xFF888888));
		// The empty state set matches every state, so this entry serves as the default only
		// because it is added last. The pressed and focused grey versions use a 10dp radius,
		// against 7dp for the normal one.
		drawable.addState(new int[] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), color));
		setBackgroundDrawable(drawable);
		
		TextView view = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setText(title);
        view.setTextSize(textSize);
        view.setTextColor(Color.WHITE);
        addView(view, layoutParams);    
	}
}
