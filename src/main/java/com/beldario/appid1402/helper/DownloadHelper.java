package com.beldario.appid1402.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MainMenu;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.menu.DownloadButton;
import com.beldario.appid1402.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

/**
 * класс-помощник по скачиванию файла 
 *
 */
public class DownloadHelper {
	/**
	 * Object type codes; any value other than 0 or 1 is treated as DB in the enqueue lookup.
	 */
	public static final int RASTER_MAP = 1;
	public static final int VECTOR_MAP = 0;
	public static final int DB = 2;
	
	Logger log = Helper.getMyLog(DownloadHelper.class.getName());
	final String LOG_TAG = "DownloadHelper"; 
	
	Activity activity;
	DownloadManager dm;
	MyPreferencesManager myPreferencesManager;
	
	/**
	 * Polling flag for the progress threads of this helper; setting it false stops them all at
	 * their next check. Each thread also ends by itself when its own download is over or gone.
	 */
	public boolean downloading;
	
	/**
	 * конструктор 
	 * @param _activity - в каком активнисте работаем 
	 */
	public DownloadHelper(Activity _activity) {
		activity = _activity;
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		myPreferencesManager = new MyPreferencesManager(activity);
	}

	/**
	 * зарегистрируем фрагмент загрузки в правой шторке 
	 */
	final void registerFragmentForRightDrawer() {
		if (activity instanceof EasyMapActivity) {
			((EasyMapActivity) activity).registerDownloadFragment();
		}		
	}

	/**
	 * при начале скачивания зарегистрируем прогресс на кнопке карты 
	 */
	final void registerProgressForMapButton() {
		if (activity instanceof BaseMapActivity) {
			BaseMapActivity activityMap = (BaseMapActivity) activity;
			if (activityMap.offlineMapFragment != null) {
				activityMap.offlineMapFragment.showLoading();
			}
		}				
	}

	/**
	 * сохраним номер закачки 
	 * @param numberEnqueue - номер закачки 
	 * @param objectType - тип объекта 
	 */
	private void saveEnqueue(long numberEnqueue, int objectType) {
		// Each type keeps only its latest enqueue id, so a new download of the same type replaces
		// the stored id.
		if (objectType == VECTOR_MAP) {
			Log.d(LOG_TAG, "saved vector enqueue= " + numberEnqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_vector", numberEnqueue);
		} else if (objectType == RASTER_MAP) {
			Log.d(LOG_TAG, "saved raster enqueue= " + numberEnqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_raster", numberEnqueue);
		} else {
			Log.d(LOG_TAG, "saved db enqueue= " + numberEnqueue);
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", numberEnqueue);			
		}		
	}
	
	/**
	 * Начинаем загрузку файла 
	 * 
	 * @param fileDataSize - размер файла 
	 * @param fileUrl - путь для скачивания 
	 * @param fileName - имя файла при сохранении 
	 * @param checkWifi - только при подключенном WIFI 
	 * @param objectType - тип объекта для скачивания 
	 */
	final void startDownload(float fileDataSize, String fileUrl, String fileName, boolean checkWifi, int objectType) {
		// The old file is removed first so that the download manager writes to the same name
		// again.
		File f = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + fileName);
		if (f.exists()) {
			f.delete();
		}
						
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		// For example, 4096-byte blocks × 250000 free blocks = 1024000000 bytes, which is 976 Mb.
		long bytesAvailable = blockSize * availableBlocks;
		long mb = bytesAvailable / (1024 * 1024);
		// The size is compared in bytes, so fileDataSize must be given in bytes.
		if (bytesAvailable < fileDataSize) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.map_no_space_1) + String.format("%.2f", fileDataSize / (1024 * 1024)) + " Mb, " + activity.getString(R.string.map_no_space_2) + mb + " Mb");
			builder.setPositiveButton("OK", new NoSpaceOkListener(this));
			builder.show();						
		} else {
			// Установка настройки загрузки     
			Uri uri  = Uri.parse(fileUrl);
			DownloadManager.Request request  = new DownloadManager.Request (uri);
			request.setDestinationInExternalPublicDir("/mobotex/", fileName);
			if (checkWifi) {
				// Without this call any network type is allowed.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);  
			}
			request.setTitle(activity.getString(R.string.app_name));
			// Постановка загрузки в очередь и   
			// получение уникального номера загрузки в очереди 
			long enqueue = dm.enqueue(request);
			saveEnqueue(enqueue, objectType);			
		}	        								
	}
	
	/**
	 * начать загрузку файла 
	 * 
	 * @param fileDataSize - размер файла 
	 * @param fileUrl - путь для скачивания 
	 * @param fileName - имя файла при сохранении 
	 * @param objectType - тип объекта для скачивания 
	 * @param checkWifi - только при подключении по WIFI 
	 */
	public void beginDownload(final float fileDataSize, final String fileUrl, final String fileName,
			final int objectType, final boolean checkWifi) {
		ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (connManager != null) {
			networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
				
		// If the Wi-Fi info is unavailable (null), the dialog is skipped and the download starts
		// directly.
		if (checkWifi && networkInfo != null && !networkInfo.isConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.default_no_wifi));
			// On OK the download starts with checkWifi false, so the mobile network may be used.
			builder.setPositiveButton(android.R.string.ok, new NoWifiOkListener(this, fileDataSize, fileUrl, fileName, objectType));
			builder.setNegativeButton(android.R.string.cancel, new NoWifiCancelListener(this));
			builder.show();
		} else {
			// Limited to Wi-Fi only when the caller asks for it.
			startDownload(fileDataSize, fileUrl, fileName, checkWifi, objectType);
			
			registerProgressForMapButton();
			
			registerFragmentForRightDrawer();
		}		
	}

	public DownloadManager getDownloadManager() {
		return dm;
	}
	
	/**
	 * получим из настроек номер закачку по типу 
	 * @param objectType - тип 
	 * @return - номер закачки 
	 */
	public long getEnqueue(int objectType) {
		if (objectType == VECTOR_MAP) {
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
		} else if (objectType == RASTER_MAP) {
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
		} else {
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
		}		
	}
	
	/**
	 * Показать процесс загрузки файла 
	 * 
	 * @param progressBar - прогресс бар 
	 * @param textProgress - текстовый вывод прогресса 
	 * @param button - кнопка управления 
	 * @param objectType - тип объекта для скачивания 
	 * @return - ссылка на фоновый поток 
	 */
	public Thread showProgress(final ProgressBar progressBar, final TextView textProgress,
			final DownloadButton button, final int objectType) {
		Thread th = new Thread(new ProgressPoller(this, objectType, button, progressBar, textProgress));
		th.start();
		return th;
	}

	public void startDownloadSQLite(EasyTracker logger, float fileDataSize, String fileUrl) {
		// посмотрим, осталось ли место на диске 
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		long bytesAvailable = blockSize * availableBlocks;
		long mb = bytesAvailable / (1024 * 1024);
		// Twice the file size is required here, unlike the single size in startDownload.
		if (bytesAvailable < fileDataSize * 2) {
	    	String dbFolder = activity.getDatabasePath("user_db.sqlite").getParent();
	        File to = new File(dbFolder, "main.sqlite");
	        // посмотрим, используется ли старая version
	        MainMenu database = new MainMenu(activity, new Settings().getDbFileName(activity));
			// The no-space dialog is shown unless the activity is StartActivity and a non-empty
			// main.sqlite with its table already exists; in that case the existing database is
			// kept.
			if (!to.exists() || to.length() == 0 || !(activity instanceof StartActivity) || !database.isTableExists()) {
				logger.send(MapBuilder.createEvent("start", "db updater", "start download - no free space no database", null).build());
	    			
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.map_no_space_1) + String.format("%.2f", fileDataSize * 2 / (1024 * 1024)) + " Mb, " + activity.getString(R.string.map_no_space_2) + mb + " Mb");
				builder.setPositiveButton("OK", new DatabaseNoSpaceOkListener(this));
				builder.show();
				
			} else {
				Log.d(LOG_TAG, "to.length()= " + to.length());
    				
				logger.send(MapBuilder.createEvent("start", "db updater", "start download - no free space have database", null).build());
					
				((StartActivity) activity).launchMainActivity();
			}
			// Both branches reach this line, so the database opened above is always closed.
			database.closeDatabase();
		} else {
			// Установка настройки загрузки     
			Uri uri  = Uri.parse(fileUrl);
			DownloadManager.Request request  = new DownloadManager.Request (uri);
			request.setDestinationInExternalPublicDir("/mobotex/", "main.sqlite");
			request.setTitle(activity.getString(R.string.app_name));
			// Постановка загрузки в очередь и   
			// получение уникального номера загрузки в очереди 
			long enqueue = dm.enqueue(request);
			// Same key as the DB type in saveEnqueue, so getEnqueue(DB) finds this download.
			myPreferencesManager.saveLongPreferences("download_helper_enqueue_db", enqueue);
		}        						
	}

	public void stopDownload(int objectType) {
		// The removed download ends the poller of this type (it finds no row), while the pollers
		// of the other types go on.
		
		// Removes the last stored id for the type; if nothing was stored, whatever
		// loadLongPreferences returns is used.
		dm.remove(getEnqueue(objectType));
	}	

	/**
	 * OK handler of the no-Wi-Fi dialog: the user accepts downloading without Wi-Fi.
	 */
	static class NoWifiOkListener implements DialogInterface.OnClickListener {
		final DownloadHelper helper;
		final float fileDataSize;
		final String fileUrl;
		final String fileName;
		final int objectType;

		NoWifiOkListener(final DownloadHelper helper, final float fileDataSize, final String fileUrl, final String fileName, final int objectType) {
			this.helper = helper;
			this.fileDataSize = fileDataSize;
			this.fileUrl = fileUrl;
			this.fileName = fileName;
			this.objectType = objectType;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// false lifts the Wi-Fi-only limit on the request.
			this.helper.startDownload(this.fileDataSize, this.fileUrl, this.fileName, false, this.objectType);

			this.helper.registerProgressForMapButton();

			this.helper.registerFragmentForRightDrawer();
		}
	}

	/**
	 * Cancel handler of the no-Wi-Fi dialog: it refreshes the map screen state, since no download was
	 * started.
	 */
	static class NoWifiCancelListener implements DialogInterface.OnClickListener {
		final DownloadHelper helper;

		NoWifiCancelListener(final DownloadHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if ((this.helper.activity instanceof BaseMapActivity)) {
				BaseMapActivity activityMap = (BaseMapActivity) this.helper.activity;

				activityMap.checkOfflineMapState();

				// Refreshing only if the root view exists means the fragment's view has already been
				// built.
				if ((activityMap.rasterMapFragment != null) && (activityMap.rasterMapFragment.rootView != null)) {
					activityMap.rasterMapFragment.updateDownloadState();
				}
			}
		}
	}

	/**
	 * Dismiss-only handler for the no-space dialog in startDownload.
	 */
	static class NoSpaceOkListener implements DialogInterface.OnClickListener {
		final DownloadHelper helper;

		NoSpaceOkListener(final DownloadHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * When the database cannot be downloaded, the app cannot go on, so the activity is closed.
	 */
	static class DatabaseNoSpaceOkListener implements DialogInterface.OnClickListener {
		final DownloadHelper helper;

		DatabaseNoSpaceOkListener(final DownloadHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if ((this.helper.activity instanceof StartActivity)) {
				// The receiver is unregistered before finish so it does not outlive the activity.
				this.helper.activity.unregisterReceiver(((StartActivity) this.helper.activity).downloadReceiver);
			}
			this.helper.activity.finish();
		}
	}

	/**
	 * Polls the download manager once a second and posts the progress until the download ends or is
	 * missing.
	 */
	static class ProgressPoller implements Runnable {
		final DownloadHelper helper;
		final int objectType;
		final DownloadButton button;
		final ProgressBar progressBar;
		final TextView textProgress;

		ProgressPoller(final DownloadHelper helper, final int objectType, final DownloadButton button, final ProgressBar progressBar, final TextView textProgress) {
			this.helper = helper;
			this.objectType = objectType;
			this.button = button;
			this.progressBar = progressBar;
			this.textProgress = textProgress;
		}

		@Override
		public void run() {
			helper.downloading = true;
			// This thread's own flag: a finished or missing download ends this poller only, not the
			// pollers of the other types on the same helper.
			boolean polling = true;

			while (helper.downloading && polling) {
				SystemClock.sleep(1000L);

				DownloadManager.Query q = new DownloadManager.Query();

				// The id is read again on every pass, so a new download of the same type is followed.
				long enqueue = helper.getEnqueue(objectType);

				Log.d(helper.LOG_TAG, "enqueue = " + enqueue);

				q.setFilterById(enqueue);

				Cursor cursor = helper.dm.query(q);

				if (cursor.moveToFirst()) {
					int bytes_downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));

					int bytes_total = cursor.getInt(cursor.getColumnIndex("total_size"));

					int dl_status = cursor.getInt(cursor.getColumnIndex("status"));

					// A successful download ends the loop after this pass.
					if (dl_status == DownloadManager.STATUS_SUCCESSFUL) {
						polling = false;
					}

					// Multiplying by 100L avoids int overflow, e.g. 30000000 of 60000000 bytes gives
					// 50. While the size is not known yet (-1, or 0) the progress is 0.
					final int dl_progress = bytes_total > 0 ? (int)(bytes_downloaded * 100L / bytes_total) : 0;

					helper.activity.runOnUiThread(new ProgressUpdate(this, bytes_downloaded, bytes_total, dl_progress));
				} else {
					// No row means the id was removed or is unknown, so polling stops.
					polling = false;
				}

				cursor.close();
			}
		}

		/**
		 * Applies a single progress sample to the UI views, so it must run on the UI thread.
		 */
		static class ProgressUpdate implements Runnable {
			final ProgressPoller progressTask;
			final int bytesDownloaded;
			final int bytesTotal;
			final int progress;

			ProgressUpdate(ProgressPoller progressTask, int bytesDownloaded, int bytesTotal, int progress) {
				this.progressTask = progressTask;
				this.bytesDownloaded = bytesDownloaded;
				this.bytesTotal = bytesTotal;
				this.progress = progress;
			}

			@Override
			public void run() {
				// Nothing is updated when downloaded equals total, so the views keep the last partial
				// value once the download is complete.
				if ((this.progressTask.button != null) && (this.bytesDownloaded != this.bytesTotal)) {
					this.progressTask.button.setType("cancel", this.progress);
				}
				if ((this.progressTask.progressBar != null) && (this.bytesDownloaded != this.bytesTotal)) {
					this.progressTask.progressBar.setProgress(this.progress);
				}
				if ((this.progressTask.textProgress != null) && (this.bytesDownloaded != this.bytesTotal)) {
					this.progressTask.textProgress.setText(this.progress + "%");
				}
			}
		}
	}
}
