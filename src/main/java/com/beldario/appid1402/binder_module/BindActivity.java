package com.beldario.appid1402.binder_module;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.SubActivity;

public class BindActivity extends SubActivity {


    ListView listView;
    BinderListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binder);
        super.loadLeftMenu();

        loadRegionFromUrl();
    }

    public void loadRegionFromUrl() {
        String url = getIntent().getStringExtra("url");
        MyTaskGet getter = new MyTaskGet(this, "BindActivity");
        if (url != null) {
            getter.execute(url);
        }
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onStop() {
        super.onStop();
        listView = null;
        adapter = null;
    }
}
