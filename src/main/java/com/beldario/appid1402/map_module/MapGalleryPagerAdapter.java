/*
 * Supplies one gallery page per picture, building each GalleryFragment from the host activity's
 * parallel picture arrays at the same index.
 */
package com.beldario.appid1402.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldario.appid1402.images.GalleryFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MapGalleryPagerAdapter extends FragmentPagerAdapter {

	final MapGalleryActivity activity;

	public MapGalleryPagerAdapter(MapGalleryActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int index) {
		Bundle b = new Bundle();
		// All four arrays are read at index, so picAuthors, picNames and picLicenses must be at
		// least as long as picUrls, which sets the page count.
		b.putString("pic_url", activity.picUrls[index]);
		b.putString("pic_author", activity.picAuthors[index]);
		b.putString("pic_name", activity.picNames[index]);
		b.putString("pic_license", activity.picLicenses[index]);
		Fragment gallery = new GalleryFragment();
		gallery.setArguments(b);

		return gallery;
	}

	@Override
	public int getCount() {
		return activity.picUrls.length;
	}
}
