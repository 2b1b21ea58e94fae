/*
 * A base action-bar activity that wires up a map menu, an optional drawer toggle and analytics
 * tracking. The toggle in delegate is not created here; on Honeycomb and later it gets
 * configuration changes, the post-create sync and menu clicks. The menu's list action opens
 * ContactActivity, and EasyTracker is told of each start and stop.
 */
package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.ActionBarActivity;

import com.beldario.appid1402.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.map_module.contact_page.ContactActivity;

public class ExMapActivity extends ActionBarActivity {

    /**
     * A public drawer toggle that this class never sets; the menu and post-create code skip it
     * when it is null.
     */
    public ActionBarDrawerToggle delegate;
    final String tag="ExMapActivity";
    /**
     * onResume rebuilds the menu from this field only when it is non-null.
     */
    Menu optionsMenu;

    public ExMapActivity(){
        super();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.map_menu_action_bar_list, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onLowMemory() {
        Log.d(tag, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        Log.d(tag,"press!");

        // The item is handled here on older releases, when there is no toggle, or when the toggle
        // does not claim it; if the toggle claims it, handled stays true.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB || (delegate==null || !delegate.onOptionsItemSelected(item))){
            switch(item.getItemId()) {
                case R.id.map_action_show_list: {
                    Intent i=new Intent(this,ContactActivity.class);
                    startActivity(i);
                } break;
                default:
                    // Unknown items fall back to the parent class, and its result becomes the
                    // return value.
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state after the activity's own restore has
        // run.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && delegate!=null)
            delegate.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and reinflates the menu so its items are built fresh each time the activity
        // resumes.
        if(optionsMenu!=null) {
            optionsMenu.clear();
            onCreateOptionsMenu(optionsMenu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start here is paired with activityStop in onStop, so the analytics tracker sees
        // both ends of the visit.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
