// Stand-in for appcompat-v7 21 (served only as a later aar that cannot be used here), on top of
// the real support-v4 19.1.0 jar: ActionBarDrawerToggle. It follows the drawer and opens or closes it from
// the home item or the Toolbar's navigation button. It draws no indicator; getPosition() tells
// where the burger-to-arrow indicator would stand (0 closed, 1 open).
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private float position;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this(activity, drawerLayout, null, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * The activity and description resources are ignored; appcompat uses them for the indicator
     * and its accessibility text.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    public void syncState() {
        setPosition(drawerLayout.isDrawerOpen(GravityCompat.START) ? 1f : 0f);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Stand-in accessor: 0 for the burger (closed), 1 for the arrow (open). */
    public float getPosition() {
        return position;
    }

    private void setPosition(float position) {
        this.position = position;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        position = Math.min(1f, Math.max(0f, slideOffset));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
