/*
 * Builds ARGB color ints and keeps a title color, which is cached in the instance and persisted
 * through MyPreferencesManager under the key "titleColor".
 */
package com.beldario.appid1402.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {
	Context context;
	static final String LOG_TAG = "ColorsManager";
	int titleColor = 0;
	
	public ColorsManager(Context _context) {
		context = _context;
	}
	
	public static int getDarkColorWithAlpha(int alpha) {
		return Color.argb(alpha, 0, 0, 0);
	}
	
	/**
	 * Expects a JSONArray whose first three entries parse as integers and are read as red, green
	 * and blue; any other input throws.
	 */
	public static int getColorByArray(Object colorArray, int alpha) {
		Integer r = Integer.valueOf(((JSONArray) colorArray).get(0).toString());
		Integer g = Integer.valueOf(((JSONArray) colorArray).get(1).toString());
		Integer b = Integer.valueOf(((JSONArray) colorArray).get(2).toString());
		
		return Color.argb(alpha, r, g, b);
	}
	
	public int getTitleColor() {
		if (titleColor != 0) {
			return titleColor;
		}
		// получим ее из настроек 
		titleColor = new MyPreferencesManager(context).loadIntPreferences("titleColor");
		// если не задано - синий 
		if (titleColor == 0) 
			return 0xFF0000FF;
		
		return titleColor;
	}
		
	public void setTitleColor(int color) {
		titleColor = color;
		new MyPreferencesManager(context).saveIntPreferences("titleColor", titleColor);
	}
}
