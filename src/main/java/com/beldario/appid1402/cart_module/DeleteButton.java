/*
 * Turns a remove icon into a handler that deletes every Orders row with the given product_id,
 * updates the cart button on Honeycomb and later, then has the BusketActivity refresh the cart.
 */
package com.beldario.appid1402.cart_module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1402.database.Orders;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.menu.BusketButton;

public class DeleteButton {

    final String tag = "DeleteButton";

    public DeleteButton(final Context context, ImageView button, final String productId) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteProduct(context, productId);
            }

        });

    }

    final void deleteProduct(Context context, String productId) {

        Log.d(tag, "try to delete " + productId);

        Settings settings = new Settings();
        String dbFileName = settings.getDbFileName(context);

        Orders orders = new Orders(context, dbFileName);
        orders.delete("product_id=?", new String[]{productId});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            BusketButton.reloadButtonValue(context);

        }

        // The context must be a BusketActivity; otherwise this cast throws ClassCastException
        // after the row has already been deleted.
        BusketActivity busketActivity = (BusketActivity) context;

        busketActivity.refreshCart();

    }
}
