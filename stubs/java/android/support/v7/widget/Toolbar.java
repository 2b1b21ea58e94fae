// Stand-in for appcompat-v7 21 (served only as a later aar that cannot be used here), on top of
// the real support-v4 19.1.0 jar: Toolbar, a horizontal bar with a navigation button, a title and
// the children given to it.
package android.support.v7.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Toolbar extends LinearLayout {

    private ImageButton navButton;
    private TextView titleView;
    private CharSequence title;

    public Toolbar(Context context) {
        super(context);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (navButton == null) {
            navButton = new ImageButton(getContext());
            navButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            navButton.setContentDescription("Navigate");
            addView(navButton, 0);
        }
        navButton.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView == null && !TextUtils.isEmpty(title)) {
            titleView = new TextView(getContext());
            titleView.setSingleLine(true);
            addView(titleView, navButton == null ? 0 : 1);
        }
        // An empty title keeps the view, with no text; the appcompat Toolbar removes its title
        // view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public CharSequence getTitle() {
        return title;
    }
}
