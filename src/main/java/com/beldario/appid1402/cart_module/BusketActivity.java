/*
 * Shows the shopping cart: rows read from the Orders table of the main database fill a
 * CartItemAdapter list, and a summary line gives the item count and price sum. The totals are
 * computed from the rows loaded in onCreate. refreshCart only refreshes the adapter, so the
 * summary changes only when showTotals is called again. An EasyButton is added to the bottom bar,
 * and checkCartNotEmpty rereads the table and shows a dialog when it is empty.
 */
package com.beldario.appid1402.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.menu.EasyButton;

import java.util.HashMap;

public class BusketActivity extends SubActivity implements ActivityInterface {
    final String logTag = "BusketActivity";
    ListView cartList;
    CartItemAdapter cartAdapter;

    /**
     * Adds up amount, and price times amount, over all rows. Price keeps only its digits, so "1
     * 200 руб." with amount "3" gives 1200*3 = 3600. A missing or digit-less price counts as 0,
     * yet its amount still adds to total_amount.
     */
    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> cartItems ) {

        HashMap<String, Integer> totals = new HashMap<String, Integer>();

        int total_price = 0;
        int total_amount = 0;

        // Rows are fetched by key i, so keys are expected to run 0..size-1; any gap yields a null
        // row and a NullPointerException.
        for(int i = 0; i < cartItems.size(); i++) {
            HashMap<String, String> hm = cartItems.get(i);

            int price = 0;
            try {
                String priceString = hm.get("price").replaceAll("\\D+","");
                 price = Integer.valueOf(priceString);
            } catch (Exception ex){

            }

            // Unlike price, a missing or non-numeric amount is not caught and throws out of
            // computeTotals.
            int amount = Integer.valueOf(hm.get("amount"));

            total_price += price * amount;

            total_amount += amount;
        }

        totals.put("total_price", total_price);
        totals.put("total_amount", total_amount);

        return totals;
    }

    public SparseArray<HashMap<String, String>> loadCartItems() {
        Orders orders = new Orders(BusketActivity.this, mainDbFileName);
        String[] fields = new String[]{"product_name", "icon_url", "amount", "product_id", "price"};
        return orders.select(fields);
    }

    public void showTotals(SparseArray<HashMap<String, String>> cartItems) {

        TextView busket_total = (TextView) findViewById(R.id.busket_total);

        busket_total.setTextColor(new ColorsManager(BusketActivity.this).getTitleColor());

         busket_total.setText("Всего заказов - "
                 + computeTotals( cartItems).get("total_amount")
                 + " , на сумму - "
                 + computeTotals( cartItems).get("total_price")
                 + " руб.");
    }

    public boolean checkCartNotEmpty() {
        // Reads the table again rather than using the list loaded in onCreate.
        if(loadCartItems().size() != 0) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BusketActivity.this);
            builder.setMessage("Добавьте хотя бы один товар в Корзину!");
            // The empty listener is enough, because an AlertDialog button dismisses the dialog on
            // click by itself.
            builder.setPositiveButton("ОК",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {

                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
    }

    public void refreshCart() {
        cartAdapter.refresh();
    }

    @Override
    public void setActionBarTitle() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    @Override
    public void downloadJSON() {

   }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = inflater.inflate(R.layout.busket, null, false);
        // The inflated content goes in at index 0 of the drawer; this has to happen before the
        // findViewById calls below so they can find these views.
        mDrawer.addView(contentView, 0);



        cartList = (ListView) findViewById(R.id.busket_listview);

        SparseArray<HashMap<String, String>> cartItems = loadCartItems();
        cartAdapter = new CartItemAdapter(BusketActivity.this, cartItems);

        cartList.setAdapter(cartAdapter);

        showTotals(cartItems);

        LinearLayout busket_zakaz = (LinearLayout) findViewById(R.id.busket_zakaz);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        final ColorsManager cm = new ColorsManager(this);
        busket_zakaz.addView(new EasyButton(this, "Оформить", cm.getTitleColor(), "goToDeliveryType", null), lParams);
    }





}
