/*
 * Drives an offline map button that starts a download, cancels it or deletes the map, depending on
 * the type given to setType. On each click it first resolves its host: a RasterMapFragment or
 * SettingsActivity passed as target, otherwise a BaseMapActivity passed as activity. It then
 * starts the host's download, or stops it and refreshes the host's state, or confirms with an
 * alert before deleting the map file or folder and refreshing. isVectorMap chooses between the
 * vector and raster calls on SettingsActivity only.
 */
package com.beldario.appid1402.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.RasterMapFragment;
import com.beldario.appid1402.preferences.SettingsActivity;

import java.io.File;

public class DownloadButton extends Button {
	final String logTag = "DownloadButton";
	/**
	 * Must be set through setType before the first click, since onClick calls equals on it.
	 */
	String type;
	
	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadButton(Context context) {
		super(context);
	}
	
	/**
	 * target and activity are fixed here and the listener keeps the host it resolved, so every
	 * click reaches the same host.
	 */
	public void setupClickAction(final Activity activity, final Object target, final File file, final EasyTracker tracker, final boolean isVectorMap) {
		setOnClickListener(new OnClickListener() {
			RasterMapFragment rasterMapFragment;
			SettingsActivity settingsActivity;
			BaseMapActivity mapActivity;

			@Override
			public void onClick(View view) {
				// target is tested first; activity is used only when target is neither known type,
				// so a map activity passed as activity is ignored when target matches.
				if (target instanceof RasterMapFragment)
					rasterMapFragment = (RasterMapFragment) target;
				else if (target instanceof SettingsActivity)
					settingsActivity = (SettingsActivity) target;
				else
				if (activity instanceof BaseMapActivity)
					mapActivity = (BaseMapActivity) activity;
				
				if (type.equals("delete")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					// Hidden until OK is pressed, then shown inside the alert while the files are
					// removed.
					final ProgressBar pb = new ProgressBar(activity);
					pb.setVisibility(View.GONE);
					
					alert.setMessage( activity.getString(R.string.map_delete_offline_map) );
					
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The deletion finishes inside this handler before the button state is
							// refreshed, so the host already sees the map as gone.
							pb.setVisibility(View.VISIBLE);
									
							// delete map dir
							deleteRecursively(file);
									
							// update button
							if (rasterMapFragment != null)
								rasterMapFragment.updateDownloadState();
							else if (settingsActivity != null) {
								if (isVectorMap)
									settingsActivity.updateVectorButton();
								else
									settingsActivity.updateRasterButton();
							}
							else if (mapActivity != null)
								mapActivity.checkOfflineMapState();
						}
					});
							
					// progress bar during process
					alert.setView(pb);
					
					// Cancel closes the alert without touching any files.
					alert.setNegativeButton( activity.getString(R.string.default_cancel) , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
							
					alert.show();
				}
				else if (type.equals("startDownload")) {
					if (rasterMapFragment != null) {
						// Only the raster fragment path sends an analytics event.
						tracker.send( MapBuilder.createEvent("map", "raster", "start download", null).build());
						rasterMapFragment.startDownload();
					}
					else if (settingsActivity != null) {
						if (isVectorMap)
							settingsActivity.startVectorDownload();
						else
							settingsActivity.startRasterDownload();
					}
					else if (mapActivity != null)
						mapActivity.startOfflineDownload();
				}
				else
				if (type.equals("cancel")) {
					// Stops the download, then refreshes the same host so its button leaves the
					// cancel state.
					if (rasterMapFragment != null)
						rasterMapFragment.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
					else if (settingsActivity != null) {
						if (isVectorMap)
							settingsActivity.downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
						else
							settingsActivity.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
					}
					else if (mapActivity != null)
						mapActivity.stopDownload();
					
					// update button
					if (rasterMapFragment != null)
						rasterMapFragment.updateDownloadState();
					else if (settingsActivity != null) {
						if (isVectorMap)
							settingsActivity.updateVectorButton();
						else
							settingsActivity.updateRasterButton();
					}
					else if (mapActivity != null)
						mapActivity.checkOfflineMapState();
				}
			}
		});
	}
	
	// delete folder
	void deleteRecursively(File fileOrDirectory) {
	    // Children are removed first because File.delete cannot remove a directory that still has
	    // entries; a plain file goes straight to the delete.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursively(child);
	    
	    fileOrDirectory.delete();
	}
	
	/**
	 * The label follows the type: "startDownload" shows the download text, "cancel" shows the
	 * cancel text with progress, so ("cancel", 42) ends with " (42%)", and any other type shows
	 * the delete text. A type other than these two and "delete" shows Delete but matches no branch
	 * in onClick, so a click does nothing.
	 */
	public void setType(String s, int progress) {
		type = s;
		Log.d(logTag, "setType= " + type);
		
		if (type.equals("startDownload"))
			setText( getResources().getString(R.string.default_download) );
		else
		if (type.equals("cancel"))
			setText( getResources().getString(R.string.default_cancel) + " (" + progress + "%)" );
		else
			setText( getResources().getString(R.string.default_delete) );
	}
	
	public void setBackGround(int color) {
		ColorDrawable back = new ColorDrawable(color);
		ColorDrawable tmp = new ColorDrawable(getResources().getColor(R.color.LightBlue));
		
		StateListDrawable listDrawable = new StateListDrawable();
		// The pressed entry is added before WILD_CARD because StateListDrawable uses the first
		// entry that matches, and WILD_CARD matches every state.
		listDrawable.addState(new int[] {android.R.attr.state_pressed}, tmp);
		listDrawable.addState(StateSet.WILD_CARD, back);
		
		// setBackground exists from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			setBackground(listDrawable);
		else
			setBackgroundDrawable(listDrawable);
	}
}
