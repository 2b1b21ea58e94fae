/*
 * Builds a basket button from a hidden progress bar, a basket icon on a rounded background in the
 * title colour, and a small white label showing how many orders are stored. The label and progress
 * bar are held in static fields, so each new button replaces the views that the static
 * reloadButtonValue updates. Only the most recently built button therefore shows later count
 * changes. Tapping the button opens the "busket" target through IntentChooser.
 */
package com.beldario.appid1402.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;

public class BusketButton extends RelativeLayout {

	/**
	 * Shared by every instance and set by the latest constructor call.
	 */
	static TextView countView;
	static ProgressBar progressBar;
	
    public BusketButton(final Context context) {
        super(context);
        int padding = (int) Helper.dipToPixels(context, 5);
        setPadding(padding, padding, padding, padding);

        // progress bar
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed id is needed so the icon can be placed with RIGHT_OF relative to the bar.
        progressBar.setId(641);
        progressBar.setVisibility(View.INVISIBLE);
        this.addView(progressBar, layoutParams);
        
        // busket icon
        ImageView busket = new ImageView(context);
        busket.setImageResource(R.drawable.busket);
        busket.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = (int) Helper.dipToPixels(context, 50);
        // The icon is 50dp wide and takes the full height of the button.
        layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
        this.addView(busket, layoutParams);
        padding = (int) Helper.dipToPixels(context, 14);
        int padding2 = (int) Helper.dipToPixels(context, 10);
        busket.setPadding(padding, padding2, padding, padding2);
        
        // fill with color
        float f = Helper.dipToPixels(context, 10);
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight equal
        // values round every corner by 10dp.
        float[] shapeCorners = new float[]{f, f, f, f, f, f, f, f};
        RoundRectShape roundRectShape = new RoundRectShape(shapeCorners, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(new ColorsManager(context).getTitleColor());
        busket.setBackgroundDrawable(shapeDrawable);
        
        // busket count
        countView = new TextView(context);
        // Overwritten by the reloadButtonValue call at the end of the constructor.
        countView.setText("15");
        countView.setTextSize(10);
        padding = (int) Helper.dipToPixels(context, 11);
        padding2 = (int) Helper.dipToPixels(context, 4);
        countView.setPadding(0, 0, padding, padding2);
        countView.setTextColor(Color.WHITE);
        countView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        width = (int) Helper.dipToPixels(context, 100);
        // The label has no position rule, so it starts at the top left of the button and overlaps
        // the bar and icon. Right and bottom gravity, with the paddings above, puts the number
        // near the lower right of its 100dp box.
        layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(countView, layoutParams);
        
        // load order count
        reloadButtonValue(context);
    	
    	setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new IntentChooser(context, "busket", null, "");
			}
		});
    }
    
    /**
     * Static, so callers can refresh the count without a reference to the button; it does nothing
     * before a button has been built. The count is the number of rows returned from Orders, so
     * three stored orders show "3".
     */
    public static void reloadButtonValue(Context context) {
    	if (countView != null) {
    		Log.d("ActionBarView", "reloadButtonValue");
			// basket count
			Orders orders = new Orders(context, new Settings().getDbFileName(context));
			SparseArray<HashMap<String, String>> orderCount = orders.select(new String[] {"product_id"});
			countView.setText( orderCount.size() + "" ); // set real count of orders
		}
    }
}
