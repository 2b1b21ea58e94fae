/*
 * Displays one picture in a LicenseImageView, using the "pic_url", "pic_author", "pic_name" and
 * "pic_license" strings from the fragment's arguments bundle. The license strings feed the view's
 * info dialog, and the URL is loaded into the main image. Arguments must be set before the view is
 * created.
 */
package com.beldario.appid1402.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1402.R;

public class GalleryFragment extends Fragment {

	LicenseImageView licenseImageView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		String picUrl = args.getString("pic_url");
		String picAuthor = args.getString("pic_author");
		String picName = args.getString("pic_name");
		String picLicense = args.getString("pic_license");

		View view = inflater.inflate(R.layout.gallery_fragment, container,
				false);
		licenseImageView = (LicenseImageView) view
				.findViewById(R.id.gallery_fragment_image);

		licenseImageView.setLicenseInfo(picAuthor, picName, picLicense);
		licenseImageView.setImageByUrl(picUrl);
		// LicenseImageView maps 3 to FIT_CENTER, so the whole picture fits inside the view.
		licenseImageView.setImageScaleType(3);
		

		return view;
	}
}
