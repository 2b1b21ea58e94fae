/*
 * Fills an activity's left drawer list with rows from the LeftMenu table, ordered by button_index,
 * and gives the list its colours. The rows are read once per builder and reused on later calls.
 * The adapter is set only when the table exists and has rows, but the styling is applied whenever
 * the list is found.
 */
package com.beldario.appid1402.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.LeftMenu;
import com.beldario.appid1402.helper.Settings;

import java.util.HashMap;

public class LeftMenuBuilder {

	SparseArray<HashMap<String, String>> menuItems;
	
	public void showLeftMenu(Context c) {
		// The context must be an Activity, since it is cast to find the drawer.
		Activity activity = (Activity) c;
		ListView listView = (ListView) activity.findViewById(R.id.left_drawer);
		
		if (listView != null) {
			LeftMenu leftMenu = new LeftMenu(c, new Settings().getDbFileName(c));
			
			if (leftMenu.isTableExists()) {
				// Later calls reuse these rows, so changes to the table after the first call do
				// not show through this builder.
				if (menuItems == null)
					menuItems = leftMenu.select(new String[] {"item_name", "item_type", "item_url", "button_id"}, "button_index ASC");
				
				if (menuItems != null && menuItems.size() != 0)
					listView.setAdapter(new LeftMenuAdapter(c, menuItems));
			}
			
			leftMenu.closeDatabase();
			
			listView.setBackgroundColor(Color.argb(255, 48, 58, 65));
			listView.setDivider(new ColorDrawable(Color.GRAY));
			listView.setDividerHeight(1);
		}
	}
}
