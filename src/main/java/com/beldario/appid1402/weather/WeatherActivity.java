/*
 * Builds one text row per forecast day from two parallel string arrays passed as intent extras.
 * Rows are labelled with consecutive dates starting today, and a fallback message is shown when no
 * row was added.
 */
package com.beldario.appid1402.weather;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.MyActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Five-day forecast from the weather widget: one row per day with the highest and lowest temperature in °C.
 */
public class WeatherActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather);
        setTitle(getString(R.string.weather_title));

        String[] maxTemps = getIntent().getStringArrayExtra("maxTemps");
        String[] minTemps = getIntent().getStringArrayExtra("minTemps");

        LinearLayout days = (LinearLayout) findViewById(R.id.weather_days);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        int titleColor = new ColorsManager(this).getTitleColor();
        // maxTemps decides the number of days. minTemps may be shorter or missing, and each day it
        // does not cover shows "-" for the minimum.
        int count = maxTemps == null ? 0 : maxTemps.length;
        for (int i = 0; i < count; i++) {
            String max = maxTemps[i];
            String min = minTemps != null && i < minTemps.length ? minTemps[i] : null;
            // A day with both values null gets no row, but the date still advances below, so later
            // rows keep their right dates. For example, with max {"20", null, "18"} and no min
            // array, the rows show today and the day after tomorrow.
            if (max != null || min != null) {
                TextView row = new TextView(this);
                row.setTextSize(18);
                row.setTextColor(titleColor);
                row.setPadding(16, 16, 16, 16);
                row.setText(dayFormat.format(day.getTime()) + ":  "
                        + getString(R.string.weather_max) + " " + (max == null ? "-" : max) + "\u00B0C,  "
                        + getString(R.string.weather_min) + " " + (min == null ? "-" : min) + "\u00B0C");
                days.addView(row);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // This also covers a missing maxTemps extra, where count is 0.
        if (days.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText(R.string.weather_no_forecast);
            days.addView(empty);
        }
    }
}
