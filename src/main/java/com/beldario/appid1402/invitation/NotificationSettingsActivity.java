/*
 * Lets the user pick invitation categories and a master switch, saved as booleans under the keys
 * InvitationService reads. Once is_invitation_set is stored, a launch without from_settings=true
 * skips the screen and goes straight to EasyMapActivity. Otherwise the layout is shown with the
 * saved values loaded. The Next button saves the choices, schedules an alarm through AlarmHelper,
 * then opens the map and finishes. The switch is built in code only on Honeycomb or later. Below
 * that, notificationSwitch stays null and invitation_switch is neither loaded nor saved.
 */
package com.beldario.appid1402.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.notifications.AlarmHelper;

public class NotificationSettingsActivity extends ActionBarActivity{
    final String logTag = "NotificationSettingsActivity";
    /**
     * Bound only in the branch of onCreate that shows the layout. In the redirect branch they stay
     * null, so loadSettings and saveSettings rely on that branch having run.
     */
    CheckBox carsCheckBox, eventsCheckBox, medicineCheckBox, travelsCheckBox,
            financeCheckBox, animalsCheckBox, cinemaCheckBox, tourismCheckBox,
            clothesCheckBox, foodCheckBox, beautyCheckBox;
    /**
     * Null below Honeycomb. Every use is guarded.
     */
    Switch notificationSwitch;
    MyPreferencesManager preferences;

    private void loadSettings() {
        // Before the first save, nothing is loaded. Checkboxes keep their layout defaults and the
        // switch stays checked as created in onCreate.
        boolean isInvOn = preferences.loadBooleanPreferences("is_invitation_set");
        if (isInvOn) {
            boolean isChecked = preferences.loadBooleanPreferences("invitation_cars");
            carsCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_events");
            eventsCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_medicine");
            medicineCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_travels");
            travelsCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_finance");
            financeCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_animals");
            animalsCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_cinema");
            cinemaCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_tourism");
            tourismCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_clothes");
            clothesCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_food");
            foodCheckBox.setChecked(isChecked);
            isChecked = preferences.loadBooleanPreferences("invitation_beauty");
            beautyCheckBox.setChecked(isChecked);
            // The change listener is already registered, so loading a saved false runs it and
            // hides the checkbox group.
            if (notificationSwitch != null) {
                isChecked = preferences.loadBooleanPreferences("invitation_switch");
                notificationSwitch.setChecked(isChecked);
            }
        }
    }

    /**
     * Called each time Next is pressed.
     */
    final void scheduleNotifications() {
        new AlarmHelper(this).scheduleNextDay();
    }

    /**
     * All eleven categories are written whatever the switch state, so unchecking the switch keeps
     * the category choices for later.
     */
    final void saveSettings() {
        boolean isChecked;
        isChecked = carsCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_cars", isChecked);
        isChecked = eventsCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_events", isChecked);
        isChecked = medicineCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_medicine", isChecked);
        isChecked = travelsCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_travels", isChecked);
        isChecked = financeCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_finance", isChecked);
        isChecked = animalsCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_animals", isChecked);
        isChecked = cinemaCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_cinema", isChecked);
        isChecked = tourismCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_tourism", isChecked);
        isChecked = clothesCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_clothes", isChecked);
        isChecked = foodCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_food", isChecked);
        isChecked = beautyCheckBox.isChecked();
        preferences.saveBooleanPreferences("invitation_beauty", isChecked);
        if (notificationSwitch != null) {
            isChecked = notificationSwitch.isChecked();
            preferences.saveBooleanPreferences("invitation_switch", isChecked);
        }
        // Setting this flag makes later launches without from_settings skip the screen and go
        // straight to the map.
        preferences.saveBooleanPreferences("is_invitation_set", true);
    }

    /**
     * finish removes this screen, so going back from the map does not return here.
     */
    final void openMap() {
        Intent map_intent = new Intent(this, EasyMapActivity.class);
        map_intent.putExtra("map_trigger", "online_map");
        startActivity(map_intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new MyPreferencesManager(this);
        // A missing extra counts as false, so ordinary launches redirect once settings exist.
        boolean fromSettings = getIntent().getBooleanExtra("from_settings", false);
        boolean isInvationSet = preferences.loadBooleanPreferences("is_invitation_set");

        // Once the settings were saved, they are shown again only when opened from the settings
        if (isInvationSet && !fromSettings) {
            // The redirect happens before setContentView, so no views or checkboxes are bound in
            // this case.
            openMap();

        } else {
            setContentView(R.layout.invitation_notification);

            Button button_next = (Button) findViewById(R.id.invitation_next_button);
            ColorsManager cm = new ColorsManager(this);
            button_next.setBackgroundColor(cm.getTitleColor());

            // Save, schedule, then open map. openMap finishes this activity, so it comes last.
            button_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSettings();
                    scheduleNotifications();
                    openMap();
                }
            });

            // Declared final so the switch listener below can show or hide the group.
            final LinearLayout checkboxesLayout = (LinearLayout) findViewById(R.id.invitation_notification_checkboxes);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                LinearLayout switch_container = (LinearLayout) findViewById(R.id.invitation_for_switch);
                notificationSwitch = new Switch(this);
                // Checked before the listener is attached, so this call runs no listener code and
                // the checkboxes start visible.
                notificationSwitch.setChecked(true);
                switch_container.addView(notificationSwitch);
                notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            notificationSwitch.setText(getString(R.string.default_yes));
                            checkboxesLayout.setVisibility(View.VISIBLE);
                        } else {
                            notificationSwitch.setText(getString(R.string.default_no));
                            checkboxesLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            carsCheckBox = (CheckBox) findViewById(R.id.invitation_cars);
            eventsCheckBox = (CheckBox) findViewById(R.id.invitation_events);
            medicineCheckBox = (CheckBox) findViewById(R.id.invitation_medicine);
            travelsCheckBox = (CheckBox) findViewById(R.id.invitation_travels);
            financeCheckBox = (CheckBox) findViewById(R.id.invitation_finance);
            animalsCheckBox = (CheckBox) findViewById(R.id.invitation_animals);
            cinemaCheckBox = (CheckBox) findViewById(R.id.invitation_cinema);
            tourismCheckBox = (CheckBox) findViewById(R.id.invitation_tourism);
            clothesCheckBox = (CheckBox) findViewById(R.id.invitation_clothes);
            foodCheckBox = (CheckBox) findViewById(R.id.invitation_food);
            beautyCheckBox = (CheckBox) findViewById(R.id.invitation_beauty);

            // Must run after the checkboxes are looked up, because loadSettings calls setChecked
            // on each of them.
            loadSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ColorsManager cm = new ColorsManager(this);
        // Runs in both branches of onCreate, including after a redirect has already called finish.
        if ((actionBar != null) && (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(cm.getTitleColor()));
        }
    }
}
