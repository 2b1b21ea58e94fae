/*
 * Builds a rounded button in the given colour with a centred white title at size 12, which turns
 * grey with larger corners while pressed or focused. Unless its type is "send", a tap passes type,
 * data and title to IntentChooser.
 */
package com.beldario.appid1402.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.RoundedDrawble;

public class EasyButton extends RelativeLayout {
	final String logTag = "EasyButton";
	
	public EasyButton(final Context context, final String title, final int color, final String type, final String data) {
		super(context);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] {android.R.attr.state_pressed}, new RoundedDrawble(Helper.dipToPixels(context, 10), 0xFF888888));
		drawable.addState(new int[] {android.R.attr.state_focused}, new RoundedDrawble(Helper.dipToPixels(context, 10), 0xFF888888));
		// The empty state set matches any state, so this entry must come after the pressed and
		// focused entries to act only as the default.
		drawable.addState(new int[] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), color));
		setBackgroundDrawable(drawable);
		
		TextView view = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setText(title);
        view.setTextSize(12);
        view.setTextColor(Color.WHITE);
        addView(view, layoutParams);
        
        // type must not be null, since equals is called on it. A "send" button gets no click
        // listener from this constructor.
        if (!type.equals("send")) {
	        setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d(logTag, "EasyButton");
					
					new IntentChooser(context, type, data, title);
				}
			});
        }
	}
}
