/*
 * Gathers small shared utilities for views, files, dp-to-pixel conversion, screen metrics,
 * installed packages, launching the start activities and a process-wide logger. The logger lives
 * in a static field, so the first call to getMyLog configures it and every later caller shares
 * that instance. Static methods take a Context on each call, while the instance methods use the
 * Context given to the constructor.
 */
package com.beldario.appid1402.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1402.start.MainStart;
import com.beldario.appid1402.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {
	Context context;
	final String LOG_TAG = "Helper";
	static Logger log;
	
	public Helper(Context _context) {
		context = _context;
	}
	
	/**
	 * Does nothing for a null or childless group; removal errors are printed and swallowed rather
	 * than thrown.
	 */
	public static void cleanView(ViewGroup viewGroup) {
		if (viewGroup != null && viewGroup.getChildCount() > 0) {
			try {
				viewGroup.removeViews(0, viewGroup.getChildCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
	    if (!dst.exists()) {
	    	dst.createNewFile();
	    }
	    
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;

	    try {
	        inChannel = new FileInputStream(src).getChannel();
	        // Opening the output stream truncates dst, so its old contents are replaced by the
	        // bytes of src.
	        outChannel = new FileOutputStream(dst).getChannel();
	        long size = inChannel.size();
	        outChannel.transferFrom(inChannel, 0, size);
	    } finally {
	        if (inChannel != null) {
	            inChannel.close();
	        }
	        if (outChannel != null) {
	            outChannel.close();
	        }
	    }
	}
	
	/**
	 * Multiplies by the display density; at density 2.0, 16 dp gives 32 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Only the first call creates the logger, so names passed later are ignored and the same
	 * instance is returned.
	 */
	public static Logger getMyLog(String _name) {
		if (log != null) {
			return log;	
		} else {
			log = Logger.getLogger(_name);
	        try {
	        	FileHandler logHandler = null;
	        	
	            // Logs to a single file capped at about 1,000,000 bytes; with a count of 1, the
	            // file starts over once the cap is reached.
	            logHandler = new FileHandler(Environment.getExternalStorageDirectory() + "/mobotex/" + "log.txt", 1000000, 1);
	            
	            // Create a text formatter
	            Formatter formatter = new SimpleFormatter();
	            logHandler.setFormatter(formatter);

	            // Add to the desired logger
	            log.addHandler(logHandler);
	        } catch (SecurityException e) {
	            // On failure the logger is still returned, but without file output.
	            log.log(Level.SEVERE, "SecurityException", e);
	        } catch (IOException e) {
	            log.log(Level.SEVERE, "IOException", e);
	        }
			return log;
		}
	}

	/**
	 * The Context must be an Activity, or the cast throws ClassCastException.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenHeight = displaymetrics.heightPixels;
		
		return screenHeight;
	}

	/**
	 * A missing package raises NameNotFoundException, which is turned into false.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

	public static void restartActivity(Context context) {
		Intent launchIntent = new Intent(context, StartActivity.class);
     	context.startActivity(launchIntent);				
	}
	
	public static void restartApp(Context context) {
		Intent launchIntent = new Intent(context, MainStart.class);
     	context.startActivity(launchIntent);				
	}

	public int checkDeviceType(Activity activity) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
	    int width = metrics.widthPixels;
	    int height = metrics.heightPixels;
	    float density = metrics.density;
	    // наименьшая сторона экрана в dp 
	    float smallestWidthDp = Math.min(width / density, height / density);
	    // Returns 10 above 720 dp smallest width, 7 above 600, and 0 otherwise; for example,
	    // 1200x1920 px at density 2.0 gives 600 dp, which is not above 600, so the result is 0.
	    if (smallestWidthDp > 720.0F) {
	    	return 10;
	    } else if (smallestWidthDp > 600.0F) {
	    	return 7;
	    } else {
			return 0;
		}
	}

	/**
	 * Does the same conversion as dipToPixels, using the constructor's Context.
	 */
	public float dipToPixel(float dipValue) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
		return px;
	}	
}
