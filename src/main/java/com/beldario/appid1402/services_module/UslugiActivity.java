package com.beldario.appid1402.services_module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ActivityInterface;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.MyActivity;
import com.beldario.appid1402.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * Services list: {"items":[{"title":..,"type":..,"url":..}, ...]}; a tap opens the item through IntentChooser.
 */
public class UslugiActivity extends MyActivity implements ActivityInterface {

    final private String tag = "UslugiActivity";

    public void showItems(Object obj) {
        JSONObject response = (JSONObject) obj;
        JSONArray items = null;
        if (response != null) {
            items = (JSONArray) response.get("items");
        }
        if (items == null) {
            return;
        }
        final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        ArrayList<String> titles = new ArrayList<String>();
        for (Object item : items) {
            rows.add((JSONObject) item);
            titles.add(String.valueOf(((JSONObject) item).get("title")));
        }
        ListView list = (ListView) findViewById(R.id.uslugi_listview);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = rows.get(position);
                new IntentChooser(UslugiActivity.this, String.valueOf(item.get("type")),
                        (String) item.get("url"), (String) item.get("title"));
            }
        });
    }

    @Override
    public void downloadJSON() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet taskGet = new MyTaskGet(this, tag, (ProgressBar) findViewById(R.id.uslugi_progress));
        if (url != null) taskGet.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uslugi);
        String title = getIntent().getStringExtra("title");
        if (title != null) setTitle(title);

        downloadJSON();
    }
}
