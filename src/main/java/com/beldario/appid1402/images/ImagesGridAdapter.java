/*
 * Grid adapter that shows one square Picasso thumbnail per URL. Tapping a thumbnail opens
 * MapGalleryActivity with all four parallel arrays and the tapped position. Only urls is indexed
 * here; it sets the item count. Authors, names and licenses are passed through to the gallery.
 */
package com.beldario.appid1402.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.map_module.MapGalleryActivity;
import com.squareup.picasso.Picasso;

final class ImagesGridAdapter extends BaseAdapter {
	String[] urls = null;
	String[] authors = null;
	String[] names = null;
	String[] licenses = null;
	final Context context;

	/**
	 * Arrays are stored by reference, not copied; position i in each array describes the same
	 * picture.
	 */
	public ImagesGridAdapter(final Context context, String[] urls,
			String[] authors, String[] names, String[] licenses) {
		this.context = context;
		this.urls = urls;
		this.authors = authors;
		this.names = names;
		this.licenses = licenses;
	}

	public String getUrl(int position) {
		return urls[position];
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This adapter only ever returns SquareImageViews, so the cast holds for recycled views.
		ImageView imageView = (SquareImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		String url = getUrl(position);
		// Picasso's into cancels an earlier pending load for a recycled view, and fit defers the
		// request until the view is measured so the bitmap is sized to the thumbnail.
		Picasso.with(context).load(url).centerCrop().placeholder(R.drawable.ic_noimage_small)
				.error(R.drawable.ic_noimage_small).fit().into(imageView);

		// The listener is set on every bind so a recycled view opens the position it now shows,
		// not the one it was created for.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery opens only when authors has at least one entry.
				if (urls != null && authors.length > 0) {
					Intent intentToFullScreen = new Intent(context,
							MapGalleryActivity.class);
					intentToFullScreen.putExtra("pics_urls", urls);
					intentToFullScreen.putExtra("pics_authors", authors);
					intentToFullScreen.putExtra("pics_names", names);
					intentToFullScreen.putExtra("pics_licenses", licenses);
					intentToFullScreen.putExtra("pic_position", position);
					context.startActivity(intentToFullScreen);
				}
			}

		});
		return imageView;
	}
}
