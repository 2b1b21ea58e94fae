/*
 * Closes itself as soon as it is created, so launching it shows no screen of its own.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
