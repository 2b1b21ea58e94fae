/*
 * Gate screen that asks for a code before opening MainActivity. When the button is pressed, the
 * text in the field is compared exactly and case-sensitively with the string resource
 * security_start_code. A match starts MainActivity, and anything else shows an error dialog whose
 * only button just dismisses it. This activity is not finished on success, so it stays on the back
 * stack.
 */
package com.beldario.appid1402.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;

public class SecurityStartActivity extends Activity {

    final String tag = "SecurityStartActivity";
    AlertDialog.Builder dialogBuilder;
    EditText editText;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide ActionBar
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().hide();
        }

        setContentView(R.layout.security_start);

        // Honeycomb is handled after setContentView, while Ice Cream Sandwich and later hide the
        // bar before it; the two checks never both run.
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().hide();
        }
        editText = (EditText)findViewById(R.id.security_start_editText);
        // One builder is kept and reused, so each wrong attempt resets its message and button and
        // shows a new dialog from it.
        dialogBuilder = new AlertDialog.Builder(this);

        Button button = (Button)findViewById(R.id.security_start_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText.getText().toString().equals(getString(R.string.security_start_code))) {
                    Intent intent = new Intent(SecurityStartActivity.this,MainActivity.class);
                    startActivity(intent);
                } else {
                    // Wrong password
                    dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
                    // The listener is empty because a positive button dismisses the dialog on its
                    // own.
                    dialogBuilder.setPositiveButton("Закрыть",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show();
                }

            }
        });

    }
}
