/*
 * Shows the nomoney layout, tints its root background with ColorsManager's title color and wires a
 * close button.
 */
package com.beldario.appid1402;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beldario.appid1402.helper.ColorsManager;

public class NoMoneyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomoney);
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.nomoney_main);
		rl.setBackgroundColor(new ColorsManager(this).getTitleColor());
		// Closing finishes only this activity; any other activities in the task stay in place.
		Button b=(Button)findViewById(R.id.nomoney_closeapp);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NoMoneyActivity.this.finish();
			}
		});
		
	}
}
