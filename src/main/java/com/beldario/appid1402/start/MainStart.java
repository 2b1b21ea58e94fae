package com.beldario.appid1402.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restarts the app: clears the task and opens the start screen afresh.
 */
public class MainStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair drops every activity of
        // the task before the start screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
