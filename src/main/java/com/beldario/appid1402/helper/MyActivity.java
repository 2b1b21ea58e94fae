/*
 * Base activity for screens. On create it puts a default title on the support action bar when the
 * launching intent has no "title" extra, and on resume it colors the bar from ColorsManager and
 * enables the up arrow. It can show a cart button and forwards configuration and menu events to a
 * drawer toggle that subclasses may assign. It also reports start and stop to EasyTracker.
 */
package com.beldario.appid1402.helper;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.menu.BusketButton;

public class MyActivity extends ActionBarActivity {
    /**
     * Параметры
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Saved in onCreateOptionsMenu; null until the options menu is first created.
     */
    Menu menu;
    /**
     * Константы
     */
    final String LOG_TAG = "MyActivity";


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //заголовок actionbar
        setActionBarTitle();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu thisMenu) {
        menu = thisMenu;


        // A nonzero getShowCart value turns on the cart item; with zero nothing is inflated here.
        if (new Settings().getShowCart(this) !=0){
            //вывод корзины на актионбар
            this.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
            MenuItem busket = menu.findItem(R.id.action_menu);
            // On API 11 and later, BusketButton replaces the item's default view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) busket.setActionView(new BusketButton(this));
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onLowMemory() {
        Log.d(LOG_TAG, "onLowMemory");
    }
    


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action opens or closes the drawer.
        boolean flag;

        // The drawer toggle gets the tap first; when it handles the home button, the switch is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            flag = true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_menu:
                    // Passes an empty string as text, so the cart screen receives an empty "title"
                    // extra rather than none.
                    new IntentChooser(this, "busket",null, "");
                    return true;
                default:
                    flag = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return flag;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses without a drawer leave mDrawerToggle null, so there is nothing to sync.
        if (mDrawerToggle == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mDrawerToggle.syncState();

    }


    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        ColorsManager cm = new ColorsManager(this);
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Runs on every resume, so the bar picks up the current title color each time the
                // screen returns.
                actionBar.setBackgroundDrawable(new ColorDrawable(cm.getTitleColor()));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Запуск трэкинга
     */

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so tracking covers the time the screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    public void setActionBarTitle(){
        String actionBarTitle = getIntent().getStringExtra("title");
        android.support.v7.app.ActionBar aBar;
        // A non-null title, even an empty one, leaves the bar untouched; this method never writes
        // the extra's value to the bar.
        if (actionBarTitle==null){
            aBar = getSupportActionBar();
            if (aBar!=null){
                aBar.setTitle(getString(R.string.default_main));
            }
        }
    }
}
