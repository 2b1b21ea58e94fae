// Stand-in for appcompat-v7 21 (served only as a later aar that cannot be used here), on top of
// the real support-v4 19.1.0 jar: ActionBarActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;
    private Toolbar toolbar;

    /**
     * The support action bar: over the Toolbar given to setSupportActionBar, else over the
     * window's own action bar when there is one, else one that keeps its values and puts the
     * title on the activity.
     */
    public ActionBar getSupportActionBar() {
        // Never null here; appcompat gives null when there is no action bar.
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this, toolbar);
        }
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
        supportActionBar = new ActionBar(this, toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
        }
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
