/*
 * Uploads one JPEG file to a server address as a multipart POST with the fields "image", "type"
 * set to "photo", and "server_id", while a dialog with a horizontal progress bar shows how much
 * has been sent. onPreExecute builds the dialog and sends a start event, doInBackground sends the
 * request and reports progress through onProgressUpdate, and onPostExecute closes the dialog,
 * sends a success or error event and calls back the activity. A separate watchdog thread shares
 * the httpPost and uploadFinished fields with these steps, and it aborts the request if the upload
 * is still unfinished after 15 seconds.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.helper.CustomMultipartEntity;
import com.beldario.appid1402.helper.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class PhotoUploadTask extends AsyncTask<String, Integer, Integer> {

	String filePath = "";
	String extraInfo = "";
	String serverId;
	Activity activity;
	ProgressBar progressBar;
	AlertDialog progressDialog;
	Logger logger = Helper.getMyLog(PhotoUploadTask.class.getName());
	com.google.analytics.tracking.android.EasyTracker analytics;
	HttpPost httpPost;
	/**
	 * Set only in onPostExecute on the UI thread, and read by the watchdog thread to decide
	 * whether to abort.
	 */
	boolean uploadFinished;

	/**
	 * activity must be a ContactPageActivity, because onPostExecute casts it to call
	 * onPhotoUploaded.
	 */
	public PhotoUploadTask(Activity activity, String serverId, String filePath,
			String extraInfo) {
		this.filePath = filePath;
		this.extraInfo = extraInfo;
		this.serverId = serverId;
		this.activity = activity;
		analytics = com.google.analytics.tracking.android.EasyTracker.getInstance( this.activity);
	}

	/**
	 * serverAddress[0] is the upload URL, so execute must be given at least one string. Returns 0
	 * when a response was read and 1 when building the request or the exchange fails; the response
	 * body is only logged, and the status code does not affect the result.
	 */
	protected Integer doInBackground(String... serverAddress) {
		logger.info("Start upload photo for serverId= " + serverId);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Both the connect timeout and the socket read timeout are 2 seconds, far below the
		// 15-second watchdog.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2 * 1000);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2 * 1000);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		httpPost = new HttpPost(serverAddress[0]);
		final File file = new File(filePath);

		CustomMultipartEntity reqEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Bytes sent as a percentage of the file size: 512 KB sent of a 2048 KB
						// file gives (512/2048)*100 = 25, and the float cast keeps the division
						// from truncating to 0.
						publishProgress((int) ((num / (float) file.length()) * 100));
					}
				});
		
		FileBody foto = new FileBody(file, "image/jpeg");
		reqEntity.addPart("image", foto);
		
		try {
			reqEntity.addPart("type", new StringBody("photo"));
			reqEntity.addPart("server_id", new StringBody(serverId));
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.SEVERE, "UnsupportedEncodingException", e);
			return 1;
		}
		httpPost.setEntity(reqEntity);

		logger.info("Executing request to server " + httpPost.getRequestLine());


		// Aborts the request if the upload has not finished after 15 seconds
		final Thread thread = new Thread() {
			public void run() {
				try {
					sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (!uploadFinished) {
						// Aborting makes the pending execute call end with an IOException, so the
						// task returns 1 and the error event is sent.
						httpPost.abort();
					}
				}
			}
		};
		thread.start();

		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();

			BufferedHttpEntity bufferedHttpEntityResult = new BufferedHttpEntity(resEntity);
			InputStream instream = bufferedHttpEntityResult.getContent();
			
			BufferedReader r = new BufferedReader(new InputStreamReader(instream));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			instream.close();
			
			String result = total.toString();
		
			logger.info("Upload result = " + result);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException", e);
			return 1;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		uploadFinished = true;
		// The dialog exists here because onPreExecute, which creates it, always runs before this
		// method.
		progressDialog.cancel();
		// The success event is logged only when the result is not 1.
		if (result != 1) {
			analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page","photo", "end upload success", null).build());
		}

		if (result == 1) {
			analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page","photo", "upload error", null).build());
			logger.info("Error upload photo");
		}
		
		((ContactPageActivity) activity).onPhotoUploaded();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressBar.setProgress(progress[0]);
	}

	protected void onPreExecute() {
		analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("contact page","photo", "start upload", null).build());
		progressDialog = (new AlertDialog.Builder(activity)).create();
		progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		progressDialog.setMessage("Uploading...");
		progressDialog.setView(progressBar);
		progressDialog.show();
	}

}
