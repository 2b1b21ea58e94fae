/*
 * Collects delivery details for the order: it shows the cart totals again from the Orders table,
 * fills a spinner with delivery types downloaded as JSON, and shows the selected type's
 * description. onCreate starts the download before setting up the rest of the screen.
 * populateDeliveryTypes builds the spinner and stores deliveryTypes, which onItemSelected and the
 * click handler then index by spinner position. Tapping the button bar checks that all five
 * address fields are filled. It then passes the delivery type and address as name-value pairs to
 * CartUserDataActivity through a static setter before starting it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.menu.EasyTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CartDeliveryTypeActivity extends SubActivity implements AdapterView.OnItemSelectedListener, ActivityInterface {
    final String logTag = "CartDeliveryActivity";
    Spinner deliverySpinner;
    private TextView deliveryInfo;
    /**
     * Set only by populateDeliveryTypes, together with deliverySpinner, so code that finds it
     * non-null can also use the spinner.
     */
    JSONArray deliveryTypes;

    EditText indexField;
    EditText cityField;
    EditText streetField;
    EditText houseField;
    EditText flatField;

    /**
     * Loaded once in onCreate and used only for the totals line.
     */
    private SparseArray<HashMap<String, String>> cartItems;

    /**
     * Unlike the cart screen, this skips rows with a missing or empty price, or a price with no
     * digits at all ("руб."), entirely, so their amount is left out of total_amount as well.
     */
    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> cartItems ) {

        HashMap<String, Integer> totals = new HashMap<String, Integer>();

        int total_price = 0;
        int total_amount = 0;

        for(int i = 0; i < cartItems.size(); i++) {
            HashMap<String, String> hm = cartItems.get(i);

            String price = hm.get("price");

            // For example, "450 руб." strips to "450", so amount "2" adds 2 to total_amount and
            // 900 to total_price; a non-numeric amount on a priced row still throws.
            if(price != null && !price.replaceAll("\\D+","").equals("")) {
                int productPrice = Integer.valueOf(price.replaceAll("\\D+",""));

                int amount = Integer.valueOf(hm.get("amount"));

                total_amount += amount;
                total_price += productPrice * amount;
            }

        }

        totals.put("total_price", total_price);
        totals.put("total_amount", total_amount);

        return totals;
    }

    public SparseArray<HashMap<String, String>> loadCartItems() {
        Orders orders = new Orders(CartDeliveryTypeActivity.this, mainDbFileName);
        String[] fields = new String[]{"product_name", "icon_url", "amount", "product_id", "price"};
        return orders.select(fields);
    }

    public void showTotals(SparseArray<HashMap<String, String>> cartItems) {

        TextView busket_total = (TextView) findViewById(R.id.cart_delivery_type_total);

        busket_total.setTextColor(new ColorsManager(this).getTitleColor());

        // Both values come from separate computeTotals calls over the same rows, so they always
        // agree.
        busket_total.setText("Всего заказов - "
                + computeTotals( cartItems).get("total_amount")
                + " , на сумму - "
                + computeTotals( cartItems).get("total_price")
                + " руб., без учета стоимости доставки");
    }

    /**
     * Callback for the delivery-type download. A null result, or one without "delivery_types",
     * leaves an empty spinner, and deliveryTypes stays null. Spinner positions must match
     * deliveryTypes indices, so null entries are removed from the list. An entry without "name"
     * throws.
     */
    public void populateDeliveryTypes(Object result) {
        // Casting null succeeds, so a null result reaches the null check below; any other
        // non-JSONObject result throws ClassCastException here.
        JSONObject json = (JSONObject) result;

        deliverySpinner = (Spinner) findViewById(R.id.cart_delivery_type_spinner);
        ArrayList<String> spinnerArray = new ArrayList<String>();

        if(json !=null && json.get("delivery_types") != null) {
            deliveryTypes = (JSONArray) json.get("delivery_types");
            // Removes the nulls in place, so deliveryTypes itself is the filtered list the spinner
            // is built from.
            deliveryTypes.removeAll(Collections.singleton(null));
            for(JSONObject deliveryType: (Iterable<JSONObject>) deliveryTypes) {
                if(deliveryType !=null)
                    spinnerArray.add(deliveryType.get("name").toString());
            }

        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                CartDeliveryTypeActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliverySpinner.setAdapter(spinnerArrayAdapter);
        // The listener is set after the adapter, so the spinner's initial selection is reported
        // here and fills deliveryInfo with the first type's description.
        deliverySpinner.setOnItemSelectedListener(this);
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

        Settings settings = new Settings();

        MyTaskGet myTaskGet = new MyTaskGet(this, "CartDeliveryTypeActivity");
        String url =  settings.getDeliveryTypeUrl(this);
        // A null URL skips the download, so no delivery types are requested.
        if(url != null) {
            myTaskGet.execute(url);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = inflater.inflate(R.layout.cart_delivery_type, null, false);
        mDrawer.addView(contentView, 0);

        downloadJSON();

        cartItems = loadCartItems();
        showTotals(cartItems);

        indexField = (EditText) findViewById(R.id.cart_delivery_type_index);
        cityField = (EditText) findViewById(R.id.cart_delivery_type_city);
        streetField = (EditText) findViewById(R.id.cart_delivery_type_street);
        houseField = (EditText) findViewById(R.id.cart_delivery_type_house);
        flatField = (EditText) findViewById(R.id.cart_delivery_type_flat);


        LinearLayout zakaz = (LinearLayout) findViewById(R.id.cart_delivery_type_button);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        final ColorsManager cm = new ColorsManager(this);
        zakaz.addView(new EasyTextButton(CartDeliveryTypeActivity.this, "Далее", cm.getTitleColor(), 16), lParams);
        // The listener is on the whole button bar, not on the EasyTextButton inside it.
        zakaz.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String index = indexField.getText().toString();
                String city = cityField.getText().toString();
                String street = streetField.getText().toString();
                String house = houseField.getText().toString();
                String flat = flatField.getText().toString();


                // All five fields must be non-empty. Text made only of spaces counts as filled,
                // and nothing else is checked.
                if (!index.equals("") && !city.equals("") && !street.equals("") && !house.equals("") && !flat.equals("")) {


                    // delivery_type, when present, goes first, followed by the address fields in a
                    // fixed order.
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    if(deliveryTypes != null && !deliveryTypes.isEmpty()) {
                        // Position comes from the spinner, whose entries match the list's. With an
                        // empty list nothing is selected and no delivery_type is added.
                        JSONObject selectedType = (JSONObject) deliveryTypes.get(deliverySpinner.getSelectedItemPosition());
                        // A type without "type" is still accepted, and the pairs then carry only
                        // the address.
                        Object delivery_type = selectedType.get("type");

                        if(delivery_type != null) {
                            pairs.add(new BasicNameValuePair("delivery_type", delivery_type.toString()));
                            Log.d(logTag, "spinner= " + delivery_type);
                        }
                    }

                    pairs.add(new BasicNameValuePair("index", index));
                    pairs.add(new BasicNameValuePair("city", city));
                    pairs.add(new BasicNameValuePair("street", street));
                    pairs.add(new BasicNameValuePair("house", house));
                    pairs.add(new BasicNameValuePair("flat", flat));

                    Intent intent = new Intent(CartDeliveryTypeActivity.this, CartUserDataActivity.class);
                    // The pairs are handed over through a static setter rather than Intent extras,
                    // so they are stored before the new activity is started.
                    CartUserDataActivity.setPendingParams(pairs);
                    startActivity(intent);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartDeliveryTypeActivity.this);
                    // Shown whenever any address field is empty; no pairs are kept and the screen
                    // stays open.
                    builder.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                    builder.setPositiveButton("ОК",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int which) {
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();

            }
            }
        });


        // onItemSelected writes to deliveryInfo, so this lookup has to happen before the spinner
        // can report a selection.
        deliveryInfo = (TextView) findViewById(R.id.cart_delivery_type_delivery_info);





    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if(deliveryTypes != null) {
            // Position indexes deliveryTypes directly, relying on the spinner having been built
            // from that same null-free list.
            JSONObject deliveryType = (JSONObject) deliveryTypes.get(position);

            Object description = deliveryType.get("description");

            // A type without "description" leaves the text shown for the previously selected type.
            if(description != null) {
                deliveryInfo.setText(description.toString());
            }
        }



    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
