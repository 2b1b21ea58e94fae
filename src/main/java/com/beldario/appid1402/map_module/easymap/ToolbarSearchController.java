/*
 * Manages a search field inside EasyMapActivity's toolbar and keeps the navigation drawer and its
 * icon in step with it. initViews wires the clear button and the navigation button. That button
 * opens the drawer while search is closed and closes search while it is open. setSearchOpen
 * switches between the two modes: it locks or unlocks the drawer, shows or hides the search
 * container and results, animates the icon between burger and arrow, and shows or hides the soft
 * keyboard. It reads the activity's mDrawer, menu, drawerToggle and resultsContainer, so these
 * must exist before it is called.
 */
package com.beldario.appid1402.map_module.easymap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;

import java.lang.reflect.Field;

public class ToolbarSearchController {

    LinearLayout searchContainer;

    EditText searchView;
    /**
     * True while the normal toolbar is showing. The navigation click reads it to choose between
     * opening the drawer and closing search.
     */
    protected boolean searchClosed = true;
    EasyMapActivity activity;

    Toolbar toolbar;

    final String tag = "EasyMapToolbarSearch";

    /**
     * True from the start of an icon animation until its end callback runs.
     */
    boolean animating;


    public ToolbarSearchController(EasyMapActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;

        initViews();
    }

    /**
     * With animate true, a 0-to-1 or 1-to-0 value animation slides the toggle's icon; with
     * animate false, the toggle is called directly. ValueAnimator needs Honeycomb or later.
     */
    private void animateDrawerIndicator(DrawerIconState state, final ActionBarDrawerToggle drawerToggle, boolean animate) {
        if (animate) {
            // Burger runs from 1 to 0 and arrow from 0 to 1. For ARROW, start is 0 and end is |0 -
            // 1| = 1.
            float start = (state == DrawerIconState.BURGER) ? 1.0f : 0.0f;
            float end = Math.abs(start - 1.0f);

            // Below Honeycomb an animated request does nothing, so the icon keeps its current
            // state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final ValueAnimator offsetAnimator = ValueAnimator.ofFloat(start, end);
                offsetAnimator.setDuration(300);
                offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float offset = (float) animation.getAnimatedValue();
                        // Passing the animated offset to onDrawerSlide moves the toggle's icon as
                        // if the drawer were being dragged, where 1 shows the arrow and 0 the
                        // burger.
                        drawerToggle.onDrawerSlide(null, offset);
                    }
                });
                offsetAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


                animating = true;
                offsetAnimator.start();
            }

        } else {
            // Without animation, the closed and opened callbacks snap the icon straight to its
            // final state.
            if (state == DrawerIconState.BURGER) {
                drawerToggle.onDrawerClosed(null);
            } else {
                drawerToggle.onDrawerOpened(null);
            }
        }

    }

    protected void initViews() {
        searchView = (EditText) activity.findViewById(R.id.search_view);
        searchContainer = (LinearLayout) activity.findViewById(R.id.search_container);
        ImageView clear = (ImageView) activity.findViewById(R.id.search_clear);
        // Any failure, such as the field being absent on a platform version, is ignored and the
        // default cursor stays.
        try {
            // Sets the cursor drawable through a private TextView field
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchView, R.drawable.cursor);
        } catch (Exception ignored) {
        }
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
            }
        });

        // Search starts hidden, matching the initial value of searchClosed.
        searchContainer.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchClosed) {
                    activity.mDrawer.openDrawer(Gravity.LEFT);
                } else {
                    setSearchOpen(false);
                }
            }
        });
    }

    public void setSearchOpen(boolean open) {
        if (open) {
            searchClosed = false;
            // Locking the drawer closed stops a swipe from opening it while the navigation button
            // acts as back.
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // Hides the toolbar's search action while search is open. The options menu must
            // already have been created.
            activity.menu.findItem(R.id.action_bar_search).setVisible(false);
            searchContainer.setVisibility(View.VISIBLE);
            animateDrawerIndicator(DrawerIconState.ARROW, activity.drawerToggle, true);
            searchView.requestFocus();
            // The keyboard is requested 200 ms later, after the field has been made visible and
            // given focus.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        } else {
            searchClosed = true;
            // Closing discards any shown results, so the next opening starts empty.
            activity.resultsContainer.removeAllViews();
            activity.resultsContainer.setVisibility(View.GONE);
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The container is hidden 200 ms later, while the 300 ms icon animation is still
            // running.
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchContainer.setVisibility(View.GONE);
                }
            }, 200);
            animateDrawerIndicator(DrawerIconState.BURGER, activity.drawerToggle, true);
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The field's window token identifies which window's keyboard to hide.
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }
}
