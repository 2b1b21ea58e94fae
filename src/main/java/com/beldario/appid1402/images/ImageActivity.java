/*
 * Full-screen, zoomable image viewer. The URL comes from the "url" extra, or else from the last
 * URL saved in preferences. It is loaded with Universal Image Loader using disk caching, and a
 * progress bar is shown while loading. After each finished, failed or cancelled load, the
 * PhotoViewAttacher recomputes its layout for the new drawable.
 */
package com.beldario.appid1402.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.SubActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity {
	final String logTag = "ImageActivity";
	ProgressBar progressBar;
	PhotoViewAttacher photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.image, null, false);
		// The image layout is placed as the first child of the drawer container provided by
		// SubActivity instead of via setContentView.
		mDrawer.addView(view, 0);

		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
				this);

		ImageView imageFullscreen = (ImageView) findViewById(R.id.image_image);

		String picUrl = getIntent().getStringExtra("url");
		// A null or empty extra falls back to the last saved URL; a non-empty one is saved so a
		// later launch without the extra reopens the same picture.
		if (picUrl == null || picUrl.equals("")) {
			picUrl = myPreferencesManager
					.loadStringPreferences("image_activity_pic_url");
		} else {
			myPreferencesManager.saveStringPreferences(
					"image_activity_pic_url", picUrl);
		}
		progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);

		Log.d(logTag, "pic url= " + picUrl);
		// Attached whether or not a URL exists, and before displayImage, whose callbacks run
		// inside that call when the image is already in the loader's memory cache.
		photoView = new PhotoViewAttacher(imageFullscreen);
		// With no URL from either source nothing is loaded and the view keeps whatever the layout
		// shows.
		if (picUrl != null && !picUrl.equals("")) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The ImageLoader singleton must be initialised before displayImage; this keeps an
			// earlier app-wide configuration if one exists.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}

			imageLoader.displayImage(picUrl, imageFullscreen,
					new DisplayImageOptions.Builder().cacheOnDisc(true).build(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Shown only while a network or disk load is in progress; every
							// terminal callback below hides it again.
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							progressBar.setVisibility(View.GONE);
							// Each end state calls update so zoom and pan match whatever drawable
							// the view now holds.
							photoView.update();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							photoView.update();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
							photoView.update();
						}
					});
		}

		// update() makes it recompute its matrix after the drawable changes.
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.update();
	}

	/**
	 * Empty override of the SubActivity hook.
	 */
	@Override
	public void setActionBarTitle() {
	}
}
