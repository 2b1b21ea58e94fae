/*
 * Feeds a ListView of cart rows, one per entry of a SparseArray whose maps hold product_name,
 * icon_url, amount, price and product_id as strings. getView fills each row from its map, loads
 * the icon through the Universal Image Loader singleton and attaches a remove handler via
 * DeleteButton. Tapping the amount opens a dialog; a whole-number entry is written to the Orders
 * table for that product_id. refresh then asks the host BusketActivity to reload the cart from the
 * database and redraw the totals, so the Context passed in must be a BusketActivity.
 */
package com.beldario.appid1402.cart_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;

public class CartItemAdapter extends BaseAdapter {

    final String tag = "Busketadapter";
    Context context;
    /**
     * Rows are looked up by position through items.get(position), so keys must run 0..size-1; a
     * missing key yields a null map and getView throws. refresh replaces this reference.
     */
    SparseArray<HashMap<String, String>> items;

    public CartItemAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        super();
        this.context = context;
        this.items = items;

    }

    /**
     * Reloads rather than patches: the list comes back from BusketActivity.loadCartItems, totals
     * are recomputed from that same list, and only then is the ListView told to redraw. The cast
     * throws ClassCastException if the adapter was built with another Context.
     */
    public void refresh() {

        BusketActivity activity = (BusketActivity) context;

        items = activity.loadCartItems();
        activity.showTotals(items);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(tag, "getView");
        View cartItemView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; the image, texts and both click listeners below are
        // set again on each call, so nothing from the previous position remains.
        if (convertView == null) {

            cartItemView = inflater.inflate(R.layout.busket_item, null);

        } else {
            cartItemView = convertView;
        }

        final HashMap<String, String> cartItem = items.get(position);

        ImageView image = (ImageView) cartItemView.findViewById(R.id.busket_item_image);
        ImageLoader imageLoader = ImageLoader.getInstance();

        // The loader is a process-wide singleton that must be initialised before displayImage;
        // this gives it default settings the first time any row is drawn.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();
        imageLoader.displayImage(cartItem.get("icon_url"), image, options);

        TextView title = (TextView) cartItemView.findViewById(R.id.busket_item_title);
        title.setText(cartItem.get("product_name"));

        TextView amount = (TextView) cartItemView.findViewById(R.id.busket_item_amount);
        amount.setText(cartItem.get("amount"));

        amount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                final EditText editText = new EditText(context);
                // Only digits and '.' can be typed, so the value may be a decimal such as "1.5",
                // or empty; only a whole number is stored.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                alertDialog.setView(editText);
                alertDialog.setMessage("Введите количество:");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String value = editText.getText().toString().trim();
                        // matches needs the whole string to be digits, so "3" goes on while "1.5",
                        // "." or blank input closes the dialog with no change.
                        if (!value.matches("\\d+")) return;

                        Settings settings = new Settings();
                        String path = settings.getDbFileName(context);
                        DbManager dbHelper = new Orders(context, path);

                        ContentValues cv = new ContentValues();
                        cv.put("amount", value);
                        String id = cartItem.get("product_id");

                        // Every Orders row with this product_id gets the new amount, stored as the
                        // typed text; the row's own map is not edited and is only superseded by
                        // the reload in refresh.
                        dbHelper.update(cv, "product_id=?", new String[]{id});

                        refresh();
                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }
        });

        TextView price = (TextView) cartItemView.findViewById(R.id.busket_item_price);
        price.setText(cartItem.get("price"));

        ImageView deleteButton = (ImageView) cartItemView.findViewById(R.id.busket_item_remove);
        // The DeleteButton object is not kept; its constructor sets the remove icon's click
        // listener, replacing the one left from this view's previous position.
        DeleteButton remover = new DeleteButton(context, deleteButton, cartItem.get("product_id"));

        return cartItemView;
    }
}
