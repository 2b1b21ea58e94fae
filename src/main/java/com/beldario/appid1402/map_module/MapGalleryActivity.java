package com.beldario.appid1402.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.contact_page.Gallery;

/**
 * Full-screen pictures, one GalleryFragment page each. Extras: the parallel arrays "pics_urls",
 * "pics_authors", "pics_names", "pics_licenses" with "pic_position", or a contact page's
 * "gallery" (Gallery), which opens on its first picture.
 */
public class MapGalleryActivity extends FragmentActivity {

	String[] picUrls;
	String[] picAuthors;
	String[] picNames;
	String[] picLicenses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gallery_activity);

		Intent intent = getIntent();
		Gallery gallery = (Gallery) intent.getSerializableExtra("gallery");
		if (gallery != null) {
			picUrls = gallery.pictureUrls;
			picAuthors = gallery.authorLinks;
			picNames = gallery.picLinks;
			picLicenses = gallery.pictureLicenses;
		} else {
			picUrls = intent.getStringArrayExtra("pics_urls");
			picAuthors = intent.getStringArrayExtra("pics_authors");
			picNames = intent.getStringArrayExtra("pics_names");
			picLicenses = intent.getStringArrayExtra("pics_licenses");
		}
		// Without at least one picture there is nothing to page through, so the screen closes at
		// once, and the return keeps the pager from being set up.
		if (picUrls == null || picUrls.length == 0) {
			finish();
			return;
		}
		// The other arrays are padded or cut to the length of picUrls, so a shorter or missing
		// array in the extras cannot make the adapter read past its end.
		picAuthors = sameLength(picAuthors);
		picNames = sameLength(picNames);
		picLicenses = sameLength(picLicenses);

		ViewPager pager = (ViewPager) findViewById(R.id.map_gallery_activity_pager);
		pager.setAdapter(new MapGalleryPagerAdapter(this, getSupportFragmentManager()));
		int position = gallery != null ? 0 : intent.getIntExtra("pic_position", 0);
		// A wrong "pic_position" is clamped into range. With 3 pictures, 7 becomes 2 and -1
		// becomes 0.
		pager.setCurrentItem(Math.max(0, Math.min(position, picUrls.length - 1)));
	}

	/**
	 * The adapter reads every array at the picture's index; missing entries become "".
	 */
	private String[] sameLength(String[] values) {
		String[] result = new String[picUrls.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = values != null && i < values.length && values[i] != null ? values[i] : "";
		}
		return result;
	}
}
