/*
 * Shows a one-screen tip chosen by the "tip_key" intent extra and closes when its button is
 * pressed. Pressing the button on the contact-page tip also stores "tip_contact_page" = 1 in
 * preferences.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1402.R;

public class TipLeftRightActivity extends Activity {

    MyPreferencesManager myPreferencesManager;

    public static final int CONTACT_PAGE = 0;

    /**
     * Any key other than 0 or 1, including the default -1 when the extra is missing, falls through
     * the switch and yields empty text.
     */
    private String getTipText (final int key) {

        String s = "";

        switch (key) {
            case CONTACT_PAGE:
                s = getString (R.string.tip_contact_page);
                break;
            case 1:
                s = getString (R.string.tip_map);
                break;
        }

        return s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tip_left_right);

        final int key = getIntent().getIntExtra("tip_key", -1);

        TextView textView = (TextView) findViewById(R.id.tip_left_right_text);
        textView.setText(getTipText(key));

        myPreferencesManager = new MyPreferencesManager(this);

        Button button = (Button) findViewById(R.id.tip_left_right_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the contact-page tip is recorded as seen; the map tip just closes.
                if (key == CONTACT_PAGE) {
                    myPreferencesManager.saveIntPreferences("tip_contact_page", 1);
                }
                finish();
            }
        });


    }



}
