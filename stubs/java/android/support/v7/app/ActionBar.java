// Stand-in for appcompat-v7 21 (served only as a later aar that cannot be used here), on top of
// the real support-v4 19.1.0 jar: ActionBar. It works on the Toolbar set as the action bar, or on the
// window's action bar when there is one, and always keeps its values.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Concrete here; the appcompat ActionBar is abstract and is only obtained from
 * getSupportActionBar.
 */
public class ActionBar {

    public static final int DISPLAY_HOME_AS_UP = 0x4;

    private final Activity activity;
    private final Toolbar toolbar;
    private CharSequence title;
    private Drawable background;
    private int displayOptions;

    ActionBar(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.title = activity.getTitle();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(activity.getText(resId));
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(drawable);
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setBackgroundDrawable(drawable);
        }
    }

    /** Stand-in accessor: the drawable last given to setBackgroundDrawable. */
    public Drawable getBackgroundDrawable() {
        return background;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        displayOptions = showHomeAsUp ? (displayOptions | DISPLAY_HOME_AS_UP)
                : (displayOptions & ~DISPLAY_HOME_AS_UP);
        if (toolbar == null && activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public int getDisplayOptions() {
        return displayOptions;
    }
}
