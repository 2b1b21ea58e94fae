/*
 * Builds one footer button for the product page: a vertical block of 85×50 dp with a 40 dp icon
 * above a white caption at size 12. Its type string picks both a default icon and the action run
 * on a tap. The icon comes from iconUrl when that is non-empty; otherwise it uses a built-in
 * drawable for the four known types. Taps cast the context to ProductPageActivity, so this view
 * expects to live in that activity.
 */
package com.beldario.appid1402.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.IntentChooser;

public class ProductPageBottomButton extends LinearLayout {

	final String tag = "ProductPageBottomButton";

	public ProductPageBottomButton(final Context context, String title, String iconUrl, final String type) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams((int)Helper.dipToPixels(context, 85), (int)Helper.dipToPixels(context, 50)));

		ImageView image = new ImageView(context);
		// A non-empty URL is loaded through the shared ImageLoader with memory and disc caching,
		// while a type outside the four known ones leaves the icon empty.
		if(iconUrl != null && !iconUrl.equals("")) {
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader imageLoader = ImageLoader.getInstance();
			if(!imageLoader.isInited()) { imageLoader.init(ImageLoaderConfiguration.createDefault(context)); }
			imageLoader.displayImage(iconUrl, image, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());
		} else {
			if(type.equals("product_info")) {
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));
			}
			if(type.equals("product_description")) {
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
			}
			if(type.equals("make_call")) {
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
			}
			if(type.equals("busket")) {
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
			}
		}
		int iconSize = (int)Helper.dipToPixels(context, 40);
		// Weight 1 lets the icon take the height left after the caption.
		addView(image, new LayoutParams(iconSize, iconSize, 1));

		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(title);
		text.setTextSize(12);
		text.setTextColor(Color.WHITE);
		addView(text);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("product_info")) {
					((ProductPageActivity)context).togglePanel(type);
				}
				if(type.equals("product_description")) {
					((ProductPageActivity)context).togglePanel(type);
				}
				if(type.equals("make_call")) {
					// make_call passes only the action name and an empty string, with no product
					// data.
					IntentChooser chooser = new IntentChooser(context, "call", null, "");
				}
				if(type.equals("busket")) {
					((ProductPageActivity)context).addToCart();
				}
				// Every tap is logged, including types that match no action.
				Log.d(tag, "type= " + type);
			}
		});
	}
}
