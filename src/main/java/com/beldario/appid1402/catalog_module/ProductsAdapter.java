/*
 * Adapts a JSON array of products to list rows. Each row shows a title, an image, a price and an
 * optional special price with a red line, and a tap opens the product page through IntentChooser
 * with the item's item_url. Each item must be a JSONObject with non-null special_price, price,
 * title, pic_url and item_url values. getCount reads the array size, while getItem and getItemId
 * always return null and 0.
 */
package com.beldario.appid1402.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.IntentChooser;

import org.json.simple.JSONObject;

public class ProductsAdapter extends BaseAdapter {

	final String tag = "CategoriesAdapter";
	Context context;
	org.json.simple.JSONArray items;
	/**
	 * Holds only the row view of the latest getView call and is overwritten on each call.
	 */
	private View convertView;
	/**
	 * Also replaced on every getView call, with the current row's image.
	 */
	ImageView imageView;

	public ProductsAdapter(Context context, org.json.simple.JSONArray items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		Log.d(tag, "array.size()= " + items.size());
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(tag, "getView");
		this.convertView = convertView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; only when the list passes no view is a new one inflated,
        // without a parent.
        if(this.convertView == null) this.convertView = inflater.inflate(R.layout.products_listview_item, null);

        // получаем вью
        TextView title = (TextView) this.convertView.findViewById(R.id.products_listview_title);
        imageView = (ImageView) this.convertView.findViewById(R.id.products_listview_image);
        RelativeLayout main = (RelativeLayout) this.convertView.findViewById(R.id.products_listview_main);
        TextView price = (TextView) this.convertView.findViewById(R.id.products_listview_price);
        TextView specialPrice = (TextView) this.convertView.findViewById(R.id.products_listview_special_price);
        LinearLayout line = (LinearLayout) this.convertView.findViewById(R.id.products_listview_line);

        // создаем state list drawable
        StateListDrawable drawable = new StateListDrawable();
        // сделаем строку серой, когда она нажата
        ShapeDrawable gray = new ShapeDrawable(new RectShape());
        gray.getPaint().setColor(Color.DKGRAY);
        // StateListDrawable picks the first state set that matches, so pressed and focused come
        // first. The empty set matches any state, so it comes last as the gray default.
        drawable.addState(new int[]{android.R.attr.state_pressed}, gray);
        ShapeDrawable gray2 = new ShapeDrawable(new RectShape());
        gray2.getPaint().setColor(Color.DKGRAY);
        drawable.addState(new int[]{android.R.attr.state_focused}, gray2);
        ShapeDrawable gray3 = new ShapeDrawable(new RectShape());
        gray3.getPaint().setColor(Color.GRAY);
        drawable.addState(new int[]{}, gray3);
        main.setBackgroundDrawable(drawable);

		// добываем наш объект
		final JSONObject item = ((JSONObject) items.get(position));

		// получаем цвета
		ColorsManager cm = new ColorsManager(context);

		// спец. цена
		if(item.get("special_price").toString().equals("")) {
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the product it showed before; an empty special_price hides the line and the
			// label.
			line.setVisibility(View.GONE);
			specialPrice.setVisibility(View.GONE);
		} else {
			line.setBackgroundColor(Color.RED);
			specialPrice.setTextColor(Color.argb(125, 255, 255, 255));
			specialPrice.setBackgroundColor(cm.getTitleColor());
			specialPrice.setText(item.get("special_price").toString());
			line.setVisibility(View.VISIBLE);
			specialPrice.setVisibility(View.VISIBLE);
		}

		// цена
		String p = item.get("price").toString();
		// Same rule as the special price: an empty price hides the view, and otherwise the row
		// shows it explicitly again.
		if(p.equals("")) price.setVisibility(View.GONE);
		else {
			// White at alpha 125, about half transparent, on the title colour from ColorsManager.
			price.setTextColor(Color.argb(125, 255, 255, 255));
			price.setBackgroundColor(cm.getTitleColor());
			price.setText(p);
			price.setVisibility(View.VISIBLE);
		}

		// имя
		title.setTextColor(Color.argb(125, 255, 255, 255));
		title.setBackgroundColor(cm.getTitleColor());
		title.setText(item.get("title").toString());

		ImageLoader imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// аутпут картинки
		DisplayImageOptions display_options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		// The image request targets this row's ImageView; the empty listener adds no behaviour.
		imageLoader.displayImage(item.get("pic_url").toString(), imageView, display_options, new SimpleImageLoadingListener() {});

		// переход на активити продукта
		main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener captures this position's item, and a recycled row gets a new
				// listener on its next getView call.
				IntentChooser chooser = new IntentChooser(context, "product_page", item.get("item_url").toString(), "");
			}
		});

		// Returns either the reused row or the newly inflated one.
		return this.convertView;
	}
}
