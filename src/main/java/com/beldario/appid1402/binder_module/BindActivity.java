/*
 * Shows a list of related apps fetched from the URL passed in the "url" intent extra:
 * loadRegionFromUrl starts a MyTaskGet tagged "BindActivity", and showBindings builds a
 * BinderListAdapter from the JSON array it receives.
 */
package com.beldario.appid1402.binder_module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.SubActivity;

import org.json.simple.JSONArray;

public class BindActivity extends SubActivity {


    ListView listView;
    BinderListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.binder, null, false);
        mDrawer.addView(view, 0);
        super.loadLeftMenu();

        loadRegionFromUrl();
    }

    public void loadRegionFromUrl() {
        String url = getIntent().getStringExtra("url");
        MyTaskGet getter = new MyTaskGet(this, "BindActivity");
        // Without a url extra nothing is fetched and the list stays empty.
        if (url != null) {
            getter.execute(url);
        }
    }

    public void showBindings(Object jsonResult) {
        // A null result leaves the list empty; otherwise the result must be a json-simple
        // JSONArray.
        if (jsonResult != null) {
            listView = (ListView) findViewById(R.id.binder_listview);
            adapter = new BinderListAdapter(this, (JSONArray) jsonResult);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // References are cleared on stop; a later showBindings call recreates them.
        listView = null;
        adapter = null;
    }
}
