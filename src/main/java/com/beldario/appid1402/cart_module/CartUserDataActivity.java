/*
 * Collects the buyer's name, phone and email, shows the cart totals and hands the order to
 * MyTaskPost. onCreate inserts the layout into the inherited drawer, reads the cart once from the
 * Orders table, and shows totals computed from those rows. On a click, the static pendingParams
 * set earlier through setPendingParams are copied and extended with the user fields, app_id, an
 * action name and one product_id=amount pair per cart row. With no pendingParams set, a dialog
 * leads to MapActivity instead; with any field empty, a note is shown and nothing is sent.
 */
package com.beldario.appid1402.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyTaskPost;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.menu.EasyTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUserDataActivity extends SubActivity implements ActivityInterface {

    final String tag = "CartUserDataActivity";
    SparseArray<HashMap<String, String>> busketItems;        // массив товаров в корзине
    /**
     * Static, so it outlives any one instance of this activity and must be set through
     * setPendingParams before a send; while it is null the send button shows the error dialog.
     */
    static List<NameValuePair> pendingParams;

    /**
     * Stores the reference given; a later call replaces it, and passing null sends the button back
     * to its error path.
     */
    public static void setPendingParams(List<NameValuePair> pendingParams) {
        CartUserDataActivity.pendingParams = pendingParams;
    }

    /**
     * Рассчитывает общую сумму заказа
     *
     * @param items список товаров в корзине
     * @return HashMap с общей суммой.(ключ - "total_price", значение) и количеством заказов (ключ "total_amount", значение)
     */
    private HashMap<String, Integer> calculateTotals(SparseArray<HashMap<String, String>> items) {

        HashMap<String, Integer> totalData = new HashMap<>();
        int totalAmount = 0;
        int totalPrice = 0;
        // items.get(i) treats i as a key, so keys must run 0..size-1; a missing key gives a null
        // map and a NullPointerException.
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, String> busketItem = items.get(i);
            // Every non-digit is stripped from the price, so "1 250 руб." becomes 1250 and "99.50"
            // becomes 9950. A price with no digits counts as 0; an amount that is not a plain
            // integer throws NumberFormatException.
            String digits = busketItem.get("price").replaceAll("\\D+", "");
            int price = digits.equals("") ? 0 : Integer.valueOf(digits);
            int amount = Integer.valueOf(busketItem.get("amount"));
            // Example: rows (amount "2", price "150 руб.") and (amount "1", price "99") give
            // total_price 2*150 + 1*99 = 399 and total_amount 3. Both sums are int and wrap
            // silently past Integer.MAX_VALUE.
            totalPrice += amount * price;
            totalAmount += amount;
        }

        totalData.put("total_price", totalPrice);
        totalData.put("total_amount", totalAmount);

        return totalData;

    }

    /**
     * Загружает список выбранных товаров из корзины
     *
     * @return sparse array с данными товаров
     */
    public SparseArray<HashMap<String, String>> loadBasket() {

        // mainDbFileName comes from SubActivity. The five columns are the keys that
        // calculateTotals and the send loop read from each row.
        Orders orders = new Orders(this, mainDbFileName);
        String[] columns = new String[]{"product_name", "icon_url", "amount", "product_id", "price"};
        return orders.select(columns);

    }

    /**
     * Показывает количество заказов и общую сумму в рублях
     * (сумма расчитывается по стоимостям товаров, помноженным на их количество)
     *
     * @param items список товаров, добавленных в корзину
     */
    public void showTotals(SparseArray<HashMap<String, String>> items) {
        // This view is only found after onCreate has added the inflated layout to mDrawer, so
        // showTotals must not run before that.
        TextView totalsTextView = (TextView) findViewById(R.id.busket_userdata_total);

        ColorsManager colorsManager = new ColorsManager(this);
        int titleColor = colorsManager.getTitleColor();

        totalsTextView.setTextColor(titleColor);

        // calculateTotals runs twice, once per figure; both runs read the same list and give the
        // same sums, e.g. "Всего заказов - 3 , на сумму - 399 руб., ...".
        String text = "Всего заказов - " + calculateTotals(items).get("total_amount") + " , на сумму - " + calculateTotals(items).get("total_price") + " руб., без учета стоимости доставки";
        totalsTextView.setText(text);

    }

    /**
     * Required by ActivityInterface and left empty here, as is setActionBarTitle below.
     */
    @Override
    public void downloadJSON() {

    }

    @Override
    public void setActionBarTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.cart_user_data, null, false);
        // Index 0 puts the form ahead of the drawer's existing children; every findViewById below
        // depends on this view having been added first.
        mDrawer.addView(rootView, 0);

        // Read only here: onResume does not reload, so the send handler posts this snapshot even
        // if the cart changes after the screen opens.
        busketItems = loadBasket();
        showTotals(busketItems);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.busket_userdata_button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        ColorsManager colorsManager = new ColorsManager(this);
        EasyTextButton proceedButton = new EasyTextButton(this, "Отправить", colorsManager.getTitleColor(), 16);
        buttonLayout.addView(proceedButton, params);

        final EditText name = (EditText) findViewById(R.id.busket_userdata_name);
        final EditText telephone = (EditText) findViewById(R.id.busket_userdata_telephone);
        final EditText email = (EditText) findViewById(R.id.busket_userdata_email);

        // отправка заказа вместе с данными пользователя
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (pendingParams != null) {
                    String nameString = name.getText().toString();
                    String telephoneString = telephone.getText().toString();
                    String emailString = email.getText().toString();


                    // Text is not trimmed, so a field holding only spaces counts as filled.
                    if ((nameString.equals("")) || (telephoneString.equals("")) || (emailString.equals(""))){

                        AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);
                        builder.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                        builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                            // The OK button only closes the note; the form keeps what was typed so
                            // the user can complete it.
                            public void onClick(DialogInterface dialog, int which) {



                        }
                       });
                        builder.show();
                    } else {

                        // Each send adds to its own copy of the list given to setPendingParams, so
                        // a second send does not post the fields of the first again.
                        List<NameValuePair> orderParams = new ArrayList<NameValuePair>(pendingParams);
                        orderParams.add(new BasicNameValuePair("name", nameString));
                        orderParams.add(new BasicNameValuePair("telephone", telephoneString));
                        orderParams.add(new BasicNameValuePair("email", emailString));

                        Settings settings = new Settings();
                        String appID = settings.getAppId(CartUserDataActivity.this);
                        orderParams.add(new BasicNameValuePair("app_id", appID));
                        orderParams.add(new BasicNameValuePair("action", "send_offer"));

                        for (int i = 0; i < busketItems.size(); i++) {
                            HashMap<String, String> busketItem = busketItems.get(i);
                            String productId = busketItem.get("product_id");
                            String amount = busketItem.get("amount");

                            Log.d(tag, "product_id= " + productId);
                            Log.d(tag, "amount= " + amount);

                            // Each product becomes its own pair named by its id, e.g. product_id
                            // "17" with amount "2" adds 17=2; two rows with the same id add two
                            // pairs under one name.
                            orderParams.add(new BasicNameValuePair(productId, amount));
                        }

                        // Nothing here waits on the task, clears the cart or leaves the screen;
                        // any handling of the result is left to MyTaskPost.
                        MyTaskPost taskPost = new MyTaskPost(CartUserDataActivity.this, "cart", orderParams, null);
                        Log.d(tag, "Отправка заказа");
                        String url = "https://api.shop.example/map/api/saveDataFromApp";
                        taskPost.execute(url);
                    }


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);
                    builder.setMessage(getResources().getString(R.string.info_error));
                    builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // OK opens MapActivity; this screen is not finished, so it stays on
                            // the back stack.
                            Intent intent = new Intent(CartUserDataActivity.this, MapActivity.class);
                            startActivity(intent);

                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

}
