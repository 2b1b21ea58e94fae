/*
 * Screen that lists news items. onCreate sets the news layout and then calls downloadJSON, which
 * starts a MyTaskGet with the url intent extra. showNews takes a result object, casts it to a
 * JSONArray and binds it to news_listview through a NewsAdapter.
 */
package com.beldario.appid1402.news_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.MyActivity;
import com.beldario.appid1402.helper.MyTaskGet;

import org.json.simple.JSONArray;

public class NewsActivity extends MyActivity implements ActivityInterface {
	
final String tag = "NewsActivity";
	 
	 public void showNews(Object obj) {
		 
		 JSONArray news = (JSONArray)obj;
			
			ListView lv = (ListView)findViewById(R.id.news_listview);
			
			// A null result leaves the list with no adapter, so it shows nothing.
			if (news != null) {
				
			NewsAdapter listViewAdapter = new NewsAdapter(this, news);
			lv.setAdapter(listViewAdapter);
			
			}
	 }

	 @Override
		public void downloadJSON() {
		 
		    //get intent data
			String url = getIntent().getStringExtra("url");

			MyTaskGet task = new MyTaskGet(NewsActivity.this, tag);				
			// No task starts when the url extra is absent, so the list stays empty.
			if (url != null) task.execute(url);
			
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	   super.onCreate(savedInstanceState);
	   		
	   setContentView(R.layout.news);
	   
 	   // Runs after setContentView, so the layout is in place before any download result arrives.
 	   downloadJSON();
	
	}
	
	 @Override
		public void onResume() {
			super.onResume();
			Log.d(tag, "onResume");
				
		}
	
}
