/*
 * Shows one catalog product. onCreate inflates the product_page layout, and downloadJSON starts a
 * MyTaskGet for the "url" extra of the launching intent. showProduct fills the image, prices,
 * title and a footer of ProductPageBottomButton views from a JSONObject whose keys start with
 * "product_". The footer buttons call back into togglePanel, which fills and shows or hides the
 * parameter or description panel, and into addToCart, which writes a row to the Orders table
 * unless isInCart finds the product id there. The product and paramsLayout fields are set only in
 * showProduct, so both callbacks depend on it having run first.
 */
package com.beldario.appid1402.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyActivity;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.menu.BusketButton;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class ProductPageActivity extends MyActivity implements ActivityInterface {

	final String tag = "ProductPageActivity";
	/**
	 * Parsed product set by showProduct and read by addToCart and togglePanel.
	 */
	JSONObject product;
	/**
	 * Overlay panel found in showProduct; togglePanel replaces its children on every call.
	 */
	LinearLayout paramsLayout;

	// добавляет/заказывает товар если еще его не заказывали
	public void addToCart() {
		boolean ordered = false;
		// The check runs against the database, so a row with the same product_id counts as ordered
		// no matter which screen added it.
		if(isInCart(product.get("product_id").toString())) ordered = true;
		if(!ordered) {
			DbManager table = new Orders(this, new Settings().getDbFileName(this));
			ContentValues values = new ContentValues();
			values.put("product_id", product.get("product_id").toString());
			values.put("product_name", product.get("product_name").toString());
			// The price column is filled from product_price as text, empty when there is none.
			values.put("price", product.get("product_price") != null ? product.get("product_price").toString() : "");
			// A new cart row starts with a quantity of 1 and sent set to 0.
			values.put("amount", 1);
			values.put("sent", 0);
			values.put("icon_url", product.get("product_pic") != null ? product.get("product_pic").toString() : "");
			table.insert(values);
		} else {
			// Nothing is inserted in this branch; the dialog only informs, and its OK handler does
			// nothing beyond closing it.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("Товар уже добавлен в корзину!");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
		// The basket button is refreshed after either branch, but only on API 11 (Honeycomb) and
		// above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			BusketButton.reloadButtonValue(this);
		}
	}

	// проверяет заказан ли уже этот товар
	private boolean isInCart(String product_id) {
		String dbName = new Settings().getDbFileName(this);
		Orders table = new Orders(this, dbName);
		// Selects only the product_id column with a bound parameter; any row at all means the
		// product is in the cart, and duplicate rows give the same answer.
		android.util.SparseArray<java.util.HashMap<String, String>> items = table.select(new String[]{"product_id"}, "product_id=?", new String[]{product_id});
		if(items.size() > 0) return true;
		return false;
	}

	// отображает панель и заполняет ее сответсвующим контентом
	public void togglePanel(String type) {
		// Параметры
		if(type.equals("product_info")) {
			// Content is rebuilt before visibility flips, and the flip ignores type: tapping info
			// and then description leaves the panel hidden while holding the description, and any
			// other type only toggles visibility.
			paramsLayout.removeAllViews();
			// Each element of product_parameters must be a JSONObject with a title; each one gets
			// its own ScrollView and TextView, stacked in the panel.
			org.json.simple.JSONArray params = ((org.json.simple.JSONArray) product.get("product_parameters"));
			for(int i = 0; i < params.size(); i++) {
				JSONObject parameter = (JSONObject) params.get(i);

				// создаем scroll view
				ScrollView scroll = new ScrollView(this);
				scroll.setScrollbarFadingEnabled(false);

				// с помощью текст вью выводим данные
				TextView text = new TextView(this);
				text.setText(parameter.get("title").toString());
				text.setTextColor(Color.WHITE);
				int padding = (int)Helper.dipToPixels(this, 10);
				// Vertical padding is half the horizontal one; if 10 dp converts to 30 px, the
				// sides get 30 px and the top and bottom get 15 px.
				text.setPadding(padding, padding/2, padding, padding / 2);
				scroll.addView(text);
				paramsLayout.addView(scroll);
			}
		}
		// Описание
		if(type.equals("product_description")) {
			// The description is a single block taken from product_text, with equal padding on all
			// sides.
			paramsLayout.removeAllViews();
			// создаем scroll view
			ScrollView scroll = new ScrollView(this);
			scroll.setScrollbarFadingEnabled(false);

			// с помощью текст вью выводим данные
			TextView text = new TextView(this);
			text.setText(product.get("product_text").toString());
			text.setTextColor(Color.WHITE);
			int padding = (int)Helper.dipToPixels(this, 10);
			text.setPadding(padding, padding, padding, padding);
			scroll.addView(text);
			paramsLayout.addView(scroll);
		}

		// отображение / скрытие панели
		if(paramsLayout.getVisibility() == View.GONE) paramsLayout.setVisibility(View.VISIBLE);
		else paramsLayout.setVisibility(View.GONE);
	}

	// полностью отрисовывает вью
	public void showProduct(Object result) {
		Log.d(tag, "loadMyView");

		// The cast assumes a JSONObject; later reads check for null, except that each
		// product_buttons entry needs name, icon and type.
		product = ((JSONObject) result);

		ImageView productImage = (ImageView) findViewById(R.id.product_page_image);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a shared singleton, initialised with defaults here only if nothing else
		// has done so yet.
		if(!imageLoader.isInited()) { imageLoader.init(ImageLoaderConfiguration.createDefault(this)); }

		// аутпут
		DisplayImageOptions display_options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		Object temp = product.get("product_pic");
		String pic_url = null;
		// Without product_pic, the ImageView keeps whatever the layout gives it.
		if(temp != null) {
			pic_url = temp.toString();
			imageLoader.displayImage(pic_url, productImage, display_options);
		}

		// подвал
		LinearLayout bottomFooter = (LinearLayout) findViewById(R.id.product_page_bottom_footer);
		// Alpha 150 of 255 makes the footer black at roughly 59% opacity over the image.
		bottomFooter.setBackgroundColor(Color.argb(150, 0, 0, 0));

		// кнопки
		org.json.simple.JSONArray buttons = (org.json.simple.JSONArray) product.get("product_buttons");
		if(buttons != null) {
			for(int i = 0; i < buttons.size(); i++) {
				JSONObject button = (JSONObject) buttons.get(i);
				// Each button's type decides both its default icon and what a tap does.
				bottomFooter.addView(new ProductPageBottomButton(this, button.get("name").toString(), button.get("icon").toString(), button.get("type").toString()));
			}
		}

		// панель свойств
		paramsLayout = (LinearLayout) findViewById(R.id.product_page_params);
		// The panel starts hidden, so the first togglePanel call shows it.
		paramsLayout.setVisibility(View.GONE);
		paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

		// получаем вью
		TextView title = (TextView) findViewById(R.id.product_page_title);
		TextView price = (TextView) findViewById(R.id.product_page_price);
		TextView specialPrice = (TextView) findViewById(R.id.product_page_special_price);
		LinearLayout line = (LinearLayout) findViewById(R.id.product_page_line);
		Object value;
		String priceText;

		// получаем цвета
		ColorsManager cm = new ColorsManager(this);

		// спец. цена
		value = product.get("product_special_price");
		// An empty string counts as no special price, which hides both the special price and the
		// red line.
		if(value != null && !value.toString().equals("")) {
			line.setBackgroundColor(Color.RED);
			specialPrice.setTextColor(Color.argb(125, 255, 255, 255));
			specialPrice.setBackgroundColor(cm.getTitleColor());
			specialPrice.setText(value.toString());
		} else { line.setVisibility(View.GONE); specialPrice.setVisibility(View.GONE); }

		// цена
		priceText = ""; value = product.get("product_price");
		if(value != null) priceText = value.toString();
		if(priceText.equals("")) price.setVisibility(View.GONE);
		else {
			// Shown in white at alpha 125, about half transparent, on the title colour from
			// ColorsManager; a missing or empty price hides the view.
			price.setTextColor(Color.argb(125, 255, 255, 255));
			price.setBackgroundColor(cm.getTitleColor());
			price.setText(priceText);
		}

		// название
		title.setTextColor(Color.argb(125, 255, 255, 255));
		title.setBackgroundColor(cm.getTitleColor());
		value = product.get("product_name");
		if(value != null) {
			title.setText(value.toString());
		}
	}

	public void downloadJSON() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		MyTaskGet taskGet = new MyTaskGet(this, tag);
		// With no url extra, no request starts and the layout stays unfilled.
		if(url != null) taskGet.execute(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_page);

		// setContentView runs first so that the views showProduct looks up already exist.
		downloadJSON();
	}

	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}
}
