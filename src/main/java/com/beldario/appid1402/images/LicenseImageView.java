/*
 * Compound view: a main picture, an info icon and an optional "more photos" badge with a count.
 * The badge is inflated from a layout into this RelativeLayout. setLicenseInfo makes the icon show
 * a dialog with author, license and name parsed from HTML, with tappable links. The main picture
 * is set from a drawable or loaded by URL with Picasso, and its scale type is picked by a small
 * integer code. Images can also come from the XML attributes defaultImage and infoImage.
 */
package com.beldario.appid1402.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.map_module.contact_page.ContactPageFragment;
import com.squareup.picasso.Picasso;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {

	ImageView mainImage;
	ImageView infoImage;
	ImageView morePhotoImage;
	TextView photoAmountText;
	Context context;
	Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

	/**
	 * Both shorter constructors delegate to the three-argument one, so initView and setAttrs run
	 * exactly once whichever is used.
	 */
	public LicenseImageView(Context context) {
		this(context, null);
	}

	public LicenseImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must precede setAttrs, which writes into the ImageViews that initView looks up.
		initView(context);
		setAttrs(attrs);
	}

	private void initView(Context context) {
		log.info("Init LicenceImageView");
		this.context = context;
		// Passing this as root attaches the layout's children to this view, so the findViewById
		// calls below find them.
		inflate(this.context, R.layout.license_imageview, this);

		mainImage = (ImageView) findViewById(R.id.license_imageview_image);
		infoImage = (ImageView) findViewById(R.id.license_imageview_info);
		morePhotoImage = (ImageView) findViewById(R.id.license_imageview_more_photo);
		photoAmountText = (TextView) findViewById(R.id.license_imageview_photo_amount);
	}

	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.LicenseImageView, 0, 0);
			// An attribute missing from XML yields a null drawable, which clears the image.
			setDefaultImage(typedArray.getDrawable(R.styleable.LicenseImageView_defaultImage));
			setInfoImage(typedArray.getDrawable(R.styleable.LicenseImageView_infoImage));
			// The TypedArray is returned to the system pool after both attributes are read.
			typedArray.recycle();
		}
	}

	/**
	 * The strings are captured by the listener; each tap builds and shows a fresh dialog from
	 * them.
	 */
	public void setLicenseInfo(final String author, final String name,
			final String license) {
		infoImage.setVisibility(View.VISIBLE);
		infoImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final View alertView = View.inflate(context,
						R.layout.license_imageview_alert, null);
				TextView alertAuthor = (TextView) alertView
						.findViewById(R.id.license_imageview_alert_author);
				TextView alertLicense = (TextView) alertView
						.findViewById(R.id.license_imageview_alert_license);
				TextView alertLink = (TextView) alertView
						.findViewById(R.id.license_imageview_alert_link);
				// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
				alertAuthor.setMovementMethod(LinkMovementMethod.getInstance());
				alertAuthor.setText(Html.fromHtml(author));
				alertLicense.setMovementMethod(LinkMovementMethod.getInstance());
				alertLicense.setText(Html.fromHtml(license));
				alertLink.setMovementMethod(LinkMovementMethod.getInstance());
				alertLink.setText(Html.fromHtml(name));

				builder.setView(alertView);

				// The button needs no action: AlertDialog dismisses itself when a button is
				// pressed.
				builder.setPositiveButton(context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});

				builder.show();
			}
		});
	}

	public void setDefaultImage(Drawable defaultImage) {
		mainImage.setImageDrawable(defaultImage);
	}

	public void setImageByUrl(String imageurl) {
		// Loads asynchronously; the placeholder shows meanwhile and the same drawable stays if the
		// load fails.
		Picasso.with(context).load(imageurl).error(R.drawable.ic_noimage_big)
				.placeholder(R.drawable.ic_noimage_big).into(mainImage);
	}

	/**
	 * Codes 0 to 3 map to CENTER_CROP, CENTER, CENTER_INSIDE and FIT_CENTER; any other value
	 * leaves the current scale type unchanged.
	 */
	public void setImageScaleType(int scaleType) {

		if (scaleType == 0) {
			mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (scaleType == 1) {
			mainImage.setScaleType(ImageView.ScaleType.CENTER);
		}
		if (scaleType == 2) {
			mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		if (scaleType == 3) {
			mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		
	}

	public void setInfoImage(Drawable infoImage) {
		this.infoImage.setImageDrawable(infoImage);
	}

	/**
	 * Reveals the badge and its count text; nothing here hides them again.
	 */
	public void setPhotoAmount(String count) {
		morePhotoImage.setVisibility(VISIBLE);
		photoAmountText.setVisibility(VISIBLE);
		photoAmountText.setText(count);
	}

}
