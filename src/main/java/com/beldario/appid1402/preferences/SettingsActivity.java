/*
 * Settings screen for offline maps and app data. It shows a vector map row and a raster map row,
 * each with a stored size, the storage folder, a DownloadButton and a progress bar, plus buttons
 * to force a database reload and to open notification settings. Map names, URLs and sizes come
 * from MyPreferencesManager strings. Each button's mode depends on whether the expected file
 * exists under the external storage folder mobotex. Downloads go through DownloadHelper, and the
 * showProgress thread for each map is restarted in onResume once it has ended. A
 * MapForgeDownloadReceiver is registered for vector downloads and unregistered in onDestroy.
 */
package com.beldario.appid1402.preferences;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.helper.SubActivity;
import com.beldario.appid1402.invitation.NotificationSettingsActivity;
import com.beldario.appid1402.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1402.map_module.MapSettingsAdapter;
import com.beldario.appid1402.menu.DownloadButton;
import com.beldario.appid1402.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity {
    
    /**
     * Raster download URL and file name, read from preferences in onCreate.
     */
    String rasterUrl;
    String rasterFileName;

	MyPreferencesManager preferences;
	
	EasyTracker tracker;
	
	public DownloadButton vectorButton;
	DownloadButton rasterButton;
	
	ProgressBar vectorProgress;
	ProgressBar rasterProgress;
	/**
	 * Threads returned by showProgress; onResume starts a new one only when the previous thread is
	 * missing or finished.
	 */
	Thread vectorProgressThread;
    Thread rasterProgressThread;

	public DownloadHelper downloadHelper;
	
	/**
	 * Vector map base name with .zip stripped, and its -v2 archive URL; both are set in onCreate.
	 */
	String mapFileName;
	String mapUrl;
	
	final String tag = "SettingsActivity";
	
	/**
	 * Receiver for the current vector download, kept so it can be unregistered before a new
	 * download starts or in onDestroy.
	 */
	public MapForgeDownloadReceiver downloadReceiver;
	

	/**
	 * Bytes to megabytes with at most two decimals, for example 5242880 gives 5 and 1572864 gives
	 * 1.5.
	 */
	private String formatVectorSize() {
		float bytes = getVectorFileSize();
		float megaBytes = bytes / 1024 / 1024;
	    return new DecimalFormat("#.##").format(megaBytes);
	}
	
	private String formatRasterSize() {
		float bytes = getRasterFileSize();
		float megaBytes = bytes / 1024 / 1024;
		return new DecimalFormat("#.##").format(megaBytes);
	}
	
	/**
	 * Empty, missing or non-numeric values give 0. The value must be in bytes, because
	 * updateRasterButton compares it to File.length.
	 */
	private long getRasterFileSize() {
		long fileSize = 0;

		String fileSizeStr = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
		if (fileSizeStr != null && !fileSizeStr.equals("")) {
			try {
				fileSize = Long.valueOf(fileSizeStr);
			} catch (NumberFormatException e) {}
		}

		return fileSize;
	}
	
	/**
	 * Parsed as a float, unlike the raster size, so a decimal string is accepted; bad input gives
	 * 0.
	 */
	private float getVectorFileSize() {
		float fileSize = 0;
		
    	String fileSizeStr = preferences.loadStringPreferences("offline_map_file_size_v2");
    	if (fileSizeStr != null && !fileSizeStr.equals("")) {
            try {
                fileSize = Float.parseFloat(fileSizeStr);
            } catch (NumberFormatException e) {}
    	}
    	
    	return fileSize;
	}
	
	/**
	 * For example, mapFileName city gives external storage /mobotex/city-gh/city.map.
	 */
	private File getVectorMapFile() {
		String fileMapPath = Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/";
		String fileMapExt = mapFileName + ".map";
		return new File(fileMapPath, fileMapExt);	
	}

	/**
	 * Any earlier receiver is unregistered first, so only one listens at a time and replacing the
	 * field does not leave an old registration behind.
	 */
	public void startVectorDownload() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
        downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapFileName);

		IntentFilter intentFilt = new IntentFilter();
		intentFilt.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilt.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, intentFilt);

		downloadHelper.beginDownload(getVectorFileSize(), mapUrl, mapFileName + ".zip", DownloadHelper.VECTOR_MAP, true);
		vectorProgressThread = downloadHelper.showProgress(vectorProgress, null, vectorButton, DownloadHelper.VECTOR_MAP);

		// After the download is queued, the button switches to cancel mode.
		vectorButton.setType("cancel", 0);
	}

    /**
     * Unlike the vector download, this registers no completion receiver; the button is refreshed
     * by updateRasterButton from onResume.
     */
    public void startRasterDownload() {
        downloadHelper.beginDownload(getRasterFileSize(), rasterUrl, rasterFileName, DownloadHelper.RASTER_MAP, true);
        rasterProgressThread = downloadHelper.showProgress(rasterProgress, null, rasterButton, DownloadHelper.RASTER_MAP);
        rasterButton.setType("cancel", 0);
    }
    
    /**
     * The vector map counts as present when the .map file exists and mapFileName is not empty. The
     * click action receives the -gh folder rather than the file, and its last argument is true
     * here but false for the raster map.
     */
    public void updateVectorButton() {
		File file = getVectorMapFile();

    	Log.d(tag, "file.exists()= " + file.exists());
		Log.d(tag, "mapFileName= " + mapFileName);
		
    	if (!file.exists() || mapFileName.equals("")) {
    		vectorButton.setType("startDownload", 0);
    		vectorProgress.setProgress(0);
    	} else {
    		vectorButton.setType("delete", 0);
    		vectorProgress.setProgress(100);
    	}
    	
    	String filePath = Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName + "-gh/";
    	File fileObj = new File(filePath);
    	
    	vectorButton.setupClickAction(this, this, fileObj, tracker, true);
    }

    public void updateRasterButton() {
        String filePath = Environment.getExternalStorageDirectory() + "/mobotex/" + rasterFileName;
        File file = new File(filePath);

        Log.d(tag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
		Log.d(tag, "Размер файла= " + file.length());

        // The raster map counts as present only when the file length equals the stored size
        // exactly. A partial file, or a file of any other size, shows the download state again.
        if (!file.exists() || file.length() != getRasterFileSize()) {
            rasterButton.setType("startDownload", 0);
            rasterProgress.setProgress(0);
        } else {
            rasterButton.setType("delete", 0);
            rasterProgress.setProgress(100);
        }

        String filePathOnSdCard = Environment.getExternalStorageDirectory() + "/mobotex/" + rasterFileName;
        File fileInSDCard = new File(filePathOnSdCard);
        rasterButton.setupClickAction(this, this, fileInSDCard, tracker, false);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
	   super.onCreate(savedInstanceState);
	   	   
	   LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	   
	   View myView = inflater.inflate(R.layout.settings, null, false);
	   // The inflated layout goes into the inherited mDrawer before any findViewById below, which
	   // looks up these ids in the attached view.
	   mDrawer.addView(myView, 0);

	   preferences = new MyPreferencesManager(this);

	   // the map type row (raster or vector offline map)
	   ListView mapSettings = (ListView) findViewById(R.id.settings_map_settings);
	   mapSettings.setAdapter(new MapSettingsAdapter(this, new String[] {getString(R.string.map_settings_type)}));

	   tracker = EasyTracker.getInstance(this);

	   downloadHelper = new DownloadHelper(this);
	   
	   /* Start vector map */
	   
	   //Название файла
	   mapFileName = preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");

	   //Путь к файлу
	   mapUrl = preferences.loadStringPreferences("offline_map_url");
	   // Switches to the v2 archive, for example maps/city.zip becomes maps/city-v2.zip; replace
	   // changes every .zip occurrence in the URL.
	   mapUrl = mapUrl.replace(".zip", "-v2.zip");

	   vectorButton = (DownloadButton)findViewById(R.id.settings_vector_button);
	   vectorProgress = (ProgressBar)findViewById(R.id.settings_vector_loader);
	   
	   //размер файла
	   TextView settings_map_size = (TextView)findViewById(R.id.setting_vector_map_size);
	   String mapSize = getString(R.string.map_type_map_size);
	   // The label reads offline_map_file_size_v2 through formatVectorSize, so a missing size
	   // shows 0 Mb.
	   settings_map_size.setText(mapSize + ": " + formatVectorSize() + " Mb");
	   
	   //путь к файлу
	   TextView setting_map_path = (TextView)findViewById(R.id.setting_vector_map_path);
	   setting_map_path.setText(Environment.getExternalStorageDirectory() + "/mobotex/");
	   
	   updateVectorButton();
	   
	   /* End vector map */

	   /* Start raster map */
	   LinearLayout rasterContainer = (LinearLayout)findViewById(R.id.settings_raster_container);
	   LinearLayout rasterSeparator = (LinearLayout)findViewById(R.id.settings_raster_separator);
	   
	   // The raster row is hidden when its stored size is empty or 0, but its views are still
	   // looked up and refreshed below.
	   String rasterMapIsActive = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
	   if (rasterMapIsActive.equals("") || rasterMapIsActive.equals("0")) {
		   rasterContainer.setVisibility(View.GONE);
		   rasterSeparator.setVisibility(View.GONE);
	   }
	   
	   rasterFileName = preferences.loadStringPreferences("offline_map_name_mbtiles");
	   rasterUrl = preferences.loadStringPreferences("offline_map_url_mbtiles");
	   
	   rasterButton = (DownloadButton)findViewById(R.id.settings_raster_button);
	   rasterProgress = (ProgressBar)findViewById(R.id.settings_raster_loader);

	   // размер файла
	   TextView rasterMapSize = (TextView)findViewById(R.id.setting_raster_map_size);
	   rasterMapSize.setText(getString(R.string.map_type_map_size) + ": " + formatRasterSize() + " Mb");
	   
	   // путь к файлу
	   TextView rasterMapPath = (TextView)findViewById(R.id.setting_raster_map_path);
	   rasterMapPath.setText(Environment.getExternalStorageDirectory() + "/mobotex/");

	   updateRasterButton();
	   /* End raster map */
	   
	   Button reloadDB = (Button)findViewById(R.id.settings_update_db);
	   //действия при нажатии кнопки
	   reloadDB.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			//сохранить текущее состояние обновления
			MyPreferencesManager preferences = new MyPreferencesManager(SettingsActivity.this);
	    	// The hash key is per app id. The reload sets is_db_need_update to 1 and clears that
	    	// hash, then launches StartActivity.
	    	String sqlite_hash_name = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);
	    	preferences.saveIntPreferences("is_db_need_update", 1);
	    	preferences.saveStringPreferences(sqlite_hash_name, "");
			Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
			startActivity(intent);			
		}
		   
	   });
	   
	   /*
	    * Notifications settings:
	    */
	   
	   Button notificationSettings = (Button) findViewById(R.id.settings_notifications);
	   notificationSettings.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
			intent.putExtra("from_settings", true);
			startActivity(intent);
		}
	   });  
	   
	}
	
	@Override
	public void onResume() {
    	Log.d(tag, "onResume");
		super.onResume();

        // Each map gets a new progress thread when its last one is missing or has ended, so a
        // download still running after the screen was left is shown again; a live thread is left
        // alone, so two threads never drive one bar.
        if (vectorProgressThread == null || (vectorProgressThread != null && !vectorProgressThread.isAlive()))
            vectorProgressThread = downloadHelper.showProgress(vectorProgress, null, vectorButton, DownloadHelper.VECTOR_MAP);

        if (rasterProgressThread == null || (rasterProgressThread != null && !rasterProgressThread.isAlive()))
            rasterProgressThread = downloadHelper.showProgress(rasterProgress, null, rasterButton, DownloadHelper.RASTER_MAP);

		// Re-checks whether the vector map file exists, in case a download finished while the
		// screen was paused.
		updateVectorButton();
		// nothing else refreshes the raster button once its download is over
		updateRasterButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is nulled after unregistering, so startVectorDownload will not unregister the
		// same receiver again.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	@Override
	public void setActionBarTitle() {
		// When a title extra is present, this method leaves the action bar title untouched; only
		// without it does the bar show the settings string.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			return;
		} else {
		    	ActionBar bar = getSupportActionBar();
		    	if (bar != null) {
		    		String label = getString(R.string.settings);
		    		bar.setTitle(label);
		    	}
		}
	}

	
}
