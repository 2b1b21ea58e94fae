/*
 * Shows the detail page of one map marker inside a ContactPageActivity, whose `markers` array,
 * pager, location, details and gallery it reads directly. `onAttach` must run first: it stores the
 * host activity and the `position` argument that picks the marker. `onCreateView` fills the title,
 * type, ratings, address, distance, coordinates, author, contact rows, description and its licence
 * from that marker's `properties` map. It also wires buttons that start other activities or hand
 * the marker to modules found in `RootActivity.modules`, then passes the stored details to
 * `activity.showContact`. `showGallery` runs later with a download result: it writes server
 * ratings into the markers table and fills the photo view, reusing the `openGallery` listener
 * built in `onCreateView`.
 */
package com.beldario.appid1402.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MarkersLicense;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.images.LicenseImageView;
import com.beldario.appid1402.map_module.AddReviewActivity;
import com.beldario.appid1402.map_module.AddUserPointActivity;
import com.beldario.appid1402.map_module.FavoriteHelper;
import com.beldario.appid1402.map_module.MapGalleryActivity;
import com.beldario.appid1402.map_module.MapHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Each instance is one pager page for one marker; nearly every field below is filled in
 * `onCreateView` or `showGallery`, not at construction.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment {
    /**
     * Set by casting in `onAttach`, so hosting this fragment in any other activity type fails with
     * a ClassCastException there.
     */
    ContactPageActivity activity;
    View rootView;
    LicenseImageView photoImage;
    /**
     * Index into both `activity.markers` and `activity.details`; it is 0 when the fragment was
     * created without arguments.
     */
    int position;
    TextView addressText, coordinatesText, authorText, titleText, typeText;
    TextView locationText;
    TextView telephoneTitle, telephoneData, emailTitle, emailData, siteTitle, siteData,
            openingHoursTitle, openingHoursData, descriptionAuthorText, descriptionLicenseText;
    LinearLayout contactContainer, descriptionContainer, addressLayout;
    TextView descriptionText;
    /**
     * Parallel arrays filled by `showGallery`, one slot per gallery picture, so index i in each
     * array describes the same picture; they stay null until a result with pictures arrives.
     */
    String[] pictureUrls = null, authors = null, pictureLicenses = null,
            authorLinks = null,picLinks;
    EasyTracker tracker;
    MyPreferencesManager preferences;
    ImageView ratingGoodImage, ratingBadImage, shareButton, favoriteButton,
            showOnMapButton, addPhotoButton;
    /**
     * Assigned inline when the photo listener is set in `onCreateView`; the listener `showGallery`
     * installs calls through it, so `showGallery` relies on `onCreateView` having run.
     */
    View.OnClickListener openGallery;
    TextView ratingGoodText, ratingBadText, addReviewText;
    int titleColor;
    /**
     * Loaded from preferences per server id; the display code treats 0 as no vote, 1 as a good
     * vote and -1 as a bad vote, and both rating buttons act only while it is 0.
     */
    int isRated = 0;
    String serverId;
    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());
    /**
     * Parsed from the marker's properties only when `markerSource` is above 0; otherwise they stay
     * 0.
     */
    int ratingPlus = 0, ratingMinus = 0;
    final String TAG = "ContactPageFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ContactPageActivity) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        } else {
            position = 0;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so a re-attach starts clean
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "press!");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.map_action_edit_point:
                Intent i = new Intent(activity, AddUserPointActivity.class);
                i.putExtra("name", activity.markers[position].properties.get("name"));
                i.putExtra("description", activity.markers[position].properties.get("description"));

                i.putExtra("id", activity.markers[position].properties.get("id"));
                // Started through the activity, so the result for request code 5644 goes to the
                // activity's result handler, not to this fragment.
                activity.startActivityForResult(i, 5644);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.info("onCreateView  ContactPageFragment");

        tracker = EasyTracker.getInstance(activity);
        // Sent on every view creation, so each time the page is rebuilt it counts as one more
        // load.
        tracker.send(MapBuilder.createEvent("contact page", "loads counter", "loads", null).build());

        rootView = inflater.inflate(R.layout.contact_page_fragment, container, false);

        preferences = new MyPreferencesManager(activity);

        addressText = (TextView) rootView.findViewById(R.id.contact_page_address);
        titleText = (TextView) rootView.findViewById(R.id.contact_page_title);
        addressLayout = (LinearLayout) rootView.findViewById(R.id.contact_page_address_layout);

        // Runs after `titleText` is found, since `showTitle` writes into it.
        showTitle();

        HashMap<String, String> markerData = activity.markers[position].properties;

        titleColor = new ColorsManager(activity).getTitleColor();

        serverId = markerData.get("server_id");
        typeText = (TextView) rootView.findViewById(R.id.contact_page_type);
        typeText.setText(new MapHelper().getMapNameByServerId(activity, serverId));
        // Uses the pager's current item rather than `position`, so the activity title follows the
        // page on screen even when this fragment is a neighbouring page built in advance.
        activity.setMarkerTitle(activity.markers[activity.viewPager.getCurrentItem()].properties.get("name"));

        ratingGoodImage = (ImageView) rootView.findViewById(R.id.contact_page_fragment_rating_good_image);
        ratingBadImage = (ImageView) rootView.findViewById(R.id.contact_page_fragment_rating_bad_image);
        ratingGoodText = (TextView) rootView.findViewById(R.id.contact_page_fragment_rating_good);
        ratingBadText = (TextView) rootView.findViewById(R.id.contact_page_fragment_rating_bad);

        // The key is a fixed prefix joined to the server id; a null id makes the key end in the
        // text "null" through string concatenation.
        isRated = preferences.loadIntPreferences("contact_page_fragment_is_rated" + serverId);

        // With a marker source above 0 the counts come from the marker data. Non-empty values are
        // parsed with `Integer.valueOf`, so non-numeric text throws NumberFormatException. A count
        // of 0 is shown as "-": "12" shows "12", "0" shows "-". A missing or empty value leaves
        // the text as the layout set it.
        if (activity.markerSource > 0) {
            String rateGood = markerData.get("ratingPlus");
            if (rateGood != null && !rateGood.equals("")) {
                ratingPlus = Integer.valueOf(rateGood);

                if (ratingPlus != 0) {
                    ratingGoodText.setText(ratingPlus + "");
                } else {
                    ratingGoodText.setText("-");
                }
            }
            String rateBad = markerData.get("ratingMinus");
            if (rateBad != null && !rateBad.equals("")) {
                ratingMinus = Integer.valueOf(rateBad);

                if (ratingMinus != 0) {
                    // Shows the original string rather than the parsed number, unlike the good
                    // count above.
                    ratingBadText.setText(rateBad);
                } else {
                    ratingBadText.setText("-");
                }
            }
        } else {
            // No server ratings: show only the user's own vote
            if (isRated == 1) {
                ratingGoodText.setText("1");
            } else if (isRated == -1) {
                ratingBadText.setText("1");
            }
        }
        // Both rating buttons follow the same pattern: while no vote is stored they build a
        // RateMarkersHelper with their rating type and both count views and call `plusRating`;
        // after a vote they show a toast instead.
        ratingGoodImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRated == 0) {

                    RateMarkersHelper helper = new RateMarkersHelper(activity,
                            serverId, RatingTypes.MARKER_TYPE_GOOD, ratingGoodText, ratingBadText);
                    helper.plusRating();
                } else {
                    Toast.makeText(activity, "You have already rated this point.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        ratingBadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRated == 0) {
                    RateMarkersHelper helper = new RateMarkersHelper(activity,
                            serverId, RatingTypes.MARKER_TYPE_BAD, ratingGoodText, ratingBadText);
                    helper.plusRating();
                } else {
                    Toast.makeText(activity, "You have already rated this point.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        addReviewText = (TextView) rootView.findViewById(R.id.contact_page_fragment_add_review);
        // Opens the review screen for the page currently shown by the pager, passing the server id
        // and, when present, the marker name.
        addReviewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, AddReviewActivity.class);
                i.putExtra("marker_id", serverId);
                Object name = activity.markers[activity.viewPager.getCurrentItem()].properties.get("name");
                if (name != null) {
                    i.putExtra("marker_name", name.toString());
                }
                int isAutoLanguageCorrection = activity.getResources().getInteger(
                        R.integer.is_auto_language_correction);

                // When the resource flag is 1 the language is forced to "en"; otherwise the
                // marker's own language is used, with "en" when it has none.
                if (isAutoLanguageCorrection == 1) {
                    i.putExtra("marker_language", "en");
                } else {
                    Object language = activity.markers[activity.viewPager.getCurrentItem()].properties.get("language");
                    if (language != null) {
                        i.putExtra("marker_language", language.toString());
                    } else {
                        i.putExtra("marker_language", "en");
                    }
                }

                activity.startActivity(i);
                // After the review screen starts, the first RateAppModule found gets the marker
                // source, id and name; the `break` stops at that first match.
                for (AppiaModule el : RootActivity.modules) {
                    if (el instanceof RateAppModule) {
                        ((RateAppModule) el).setParams(activity.markerSource, serverId, name != null ? name.toString() : null);
                        break;
                    }
                }
            }
        });
        Object address = activity.markers[position].properties.get("address");
        // Trimmed before the check, so an address of only spaces hides the address row.
        if (address != null && !address.toString().trim().equals("")) {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setText(address.toString());
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        locationText = (TextView) rootView.findViewById(R.id.contact_page_location);
        String latitudeStr = activity.markers[position].properties.get("latitude");
        String longtitudeStr = activity.markers[position].properties.get("longitude");
        // Distance is shown only when the activity knows the current location; otherwise the
        // location text keeps its layout content. Missing coordinates default to 0, so the
        // distance is then measured to latitude 0, longitude 0.
        if (activity.currentLocation != null) {
            double latitude = latitudeStr != null && !latitudeStr.equals("")
                    ? Double.valueOf(latitudeStr) : 0;
            double longitude = longtitudeStr != null && !longtitudeStr.equals("")
                    ? Double.valueOf(longtitudeStr) : 0;

            // The provider string only labels the Location object; `distanceTo` uses just the
            // latitude and longitude set below.
            Location marker = new Location(LocationManager.NETWORK_PROVIDER);
            marker.setLatitude(latitude);
            marker.setLongitude(longitude);
            // `distanceTo` returns metres: a marker 2500 m away gives 2.5 here.
            float distanceKm = activity.currentLocation.distanceTo(marker) / 1000;

            // Outside the US and GB this prints "2.50" with the kilometres string. `String.format`
            // uses the default locale, so the decimal separator may be a comma.
            if (!Locale.getDefault().getCountry().equals("US")
                    && !Locale.getDefault().getCountry().equals("GB")) {
                locationText.setText(String.format("%.2f", distanceKm) + " "
                        + activity.getString(R.string.default_kilometers));
            } else {
                // Kilometres to miles
                distanceKm = (float) (distanceKm / 1.609344);
                // Continuing the example, 2.5 km / 1.609344 ≈ 1.553 prints as "1.55" with the
                // miles string.
                locationText.setText(String.format("%.2f", distanceKm) + " "
                        + activity.getString(R.string.default_mills));
            }

            locationText.setTextColor(titleColor);
        }
        coordinatesText = (TextView) rootView.findViewById(R.id.contact_page_coordinates);
        // Uses the raw property strings; a missing coordinate appears as the text "null".
        coordinatesText.setText(latitudeStr + ", " + longtitudeStr);

        authorText = (TextView) rootView.findViewById(R.id.contact_page_author);
        authorText.setMovementMethod(LinkMovementMethod.getInstance());
        // A null author or "openstreetmap.org" leaves the view as the layout set it. "Foursquare"
        // still gets its text but is hidden, and any other author is shown.
        Object author = activity.markers[position].properties.get("author");
        if (author != null
                && !author.toString().equals("openstreetmap.org")) {
            if (author.toString().equals("Foursquare")) {
                authorText.setVisibility(View.GONE);
            } else {
                authorText.setVisibility(View.VISIBLE);
            }
            authorText.setText(author.toString());
        }

        showOnMapButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_show_on_map);
        showOnMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no `break` here, so every ShowOnMapModule in the list receives this
                // position and the marker array, is activated, and triggers its own back press.
                for (AppiaModule el : RootActivity.modules) {
                    if (el instanceof ShowOnMapModule) {
                        ((ShowOnMapModule) el).setParams(position, activity.markers);
                        el.activate();
                        getActivity().onBackPressed();
                    }
                }

            }
        });

        shareButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares plain text: the marker name as subject and the `share_url` string
                // resource as body. Below Honeycomb the same URL string is also put in
                // EXTRA_STREAM.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                Resources res = activity.getResources();
                String url = res.getString(R.string.share_url);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.markers[position].properties.get("name"));
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, url);

                }
                activity.startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
        favoriteButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_favorite);
        // The icon is chosen from the marker's server id, and the click listener gets the whole
        // properties map.
        FavoriteHelper favoriteManager = new FavoriteHelper(activity);
        favoriteManager.setFavoriteIcon(activity.markers[position].properties.get("server_id"), favoriteButton, null, null);
        favoriteManager.setFavoriteClickListener(favoriteButton, activity.markers[position].properties, null, null);

        photoImage = (LicenseImageView) rootView.findViewById(R.id.contact_page_fragment_license_imageview);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = 0;
        // Honeycomb and later read the width through `getSize`; older versions use `getWidth`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // Photo keeps a 3:2 aspect ratio across the screen width
        Double heightPx = width / 1.5;
        // For a 1080 px wide screen the height is 1080 / 1.5 = 720.0, and `intValue` makes it 720
        // px at full width.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        heightPx.intValue());

        photoImage.setLayoutParams(params);
        // Saved into `openGallery` as it is set, so `showGallery` can route later taps here.
        // Nothing happens while the activity has no gallery or the gallery has no picture URLs.
        // Otherwise MapGalleryActivity gets the gallery and this fragment's marker index.
        photoImage.setOnClickListener(openGallery = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Gallery gallery = activity.gallery;
                Intent i = null;
                if (gallery != null) {
                    if (gallery.pictureUrls == null || gallery.pictureUrls.length == 0) {
                        return;
                    }


                    i = new Intent(activity, MapGalleryActivity.class);
                    i.putExtra("gallery", activity.gallery);
                    i.putExtra("position", position);
                    activity.startActivity(i);

                }
            }
        });

        addPhotoButton = (ImageView) rootView.findViewById(R.id.contact_page_fragment_add_photo);
        // Hands the current marker details to the first PhotoGalleryModule, activates it, and
        // closes this screen with a back press.
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (AppiaModule el : RootActivity.modules) {
                    if (el instanceof PhotoGalleryModule) {
                        ((PhotoGalleryModule) el).setMarkerParams(activity.markerDetails);
                        el.activate();
                        getActivity().onBackPressed();
                        break;
                    }
                }
            }
        });

        contactContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_contact_container);
        telephoneTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_title);
        telephoneData = (TextView) rootView.findViewById(R.id.contact_page_fragment_telephone_data);
        emailTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_title);
        emailData = (TextView) rootView.findViewById(R.id.contact_page_fragment_email_data);
        siteTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_title);
        siteData = (TextView) rootView.findViewById(R.id.contact_page_fragment_site_data);
        openingHoursData = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_data);
        openingHoursTitle = (TextView) rootView.findViewById(R.id.contact_page_fragment_opening_hours_title);
        String telephoneStr = activity.markers[position].properties.get("tel_ext");
        String emailStr = activity.markers[position].properties.get("email");
        String websiteStr = activity.markers[position].properties.get("website");
        String openingHoursStr = activity.markers[position].properties.get("opening_hours");
        // The contact box appears when at least one of telephone, e-mail, website or opening hours
        // is non-empty. Each row is then made visible only for its own non-empty value, so rows
        // without a value keep their layout visibility.
        if ((telephoneStr != null && !telephoneStr.equals(""))
                || (emailStr != null && !emailStr.equals(""))
                || (websiteStr != null && !websiteStr.equals(""))
                || (openingHoursStr != null && !openingHoursStr.equals(""))
                ) {
            contactContainer.setVisibility(View.VISIBLE);
            if (telephoneStr != null && !telephoneStr.equals("")) {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneData.setVisibility(View.VISIBLE);
                telephoneData.setText(telephoneStr);
            }
            if (emailStr != null && !emailStr.equals("")) {
                emailTitle.setVisibility(View.VISIBLE);
                emailData.setVisibility(View.VISIBLE);
                emailData.setText(emailStr);
            }
            if (websiteStr != null && !websiteStr.equals("")) {
                siteTitle.setVisibility(View.VISIBLE);
                siteData.setVisibility(View.VISIBLE);
                siteData.setText(websiteStr);
            }
            if (openingHoursStr != null && !openingHoursStr.equals("")) {
                // "; " is replaced before ";" so separators followed by a space leave no leading
                // space. "Mo-Fr 09:00-18:00; Sa 10:00-14:00" becomes two lines.
                String openingHoursStrFormatted = openingHoursStr.replaceAll("; ", "\n")
                        .replaceAll(";", "\n");
                openingHoursTitle.setVisibility(View.VISIBLE);
                openingHoursData.setVisibility(View.VISIBLE);
                openingHoursData.setText(openingHoursStrFormatted);
            }
        } else {
            contactContainer.setVisibility(View.GONE);
        }

        descriptionContainer = (LinearLayout) rootView.findViewById(R.id.contact_page_fragment_description_container);
        descriptionText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description);
        String description = activity.markers[position].properties.get("description");
        if (description != null && !description.equals("")) {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        descriptionAuthorText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_author);
        descriptionLicenseText = (TextView) rootView.findViewById(R.id.contact_page_fragment_description_license);
        String descriptionAuthorId = activity.markers[position].properties.get("descriptionAuthor");
        String descriptionUrl = activity.markers[position].properties.get("descriptionUrl");
        // Attribution needs both the author id and the source URL. The author's name, link and
        // licence are looked up in the MarkersLicense table by `authorId`.
        if (descriptionAuthorId != null && !descriptionAuthorId.equals("")
                && descriptionUrl != null && !descriptionUrl.equals("")) {
            MarkersLicense licenseTable = new MarkersLicense(activity, activity.mainDbFileName);
            SparseArray<HashMap<String, String>> license = licenseTable.select(
                    new String[]{"author", "authorUrl", "license"},
                    "authorId=?", new String[]{descriptionAuthorId});
            // `SparseArray.get(0)` reads the entry stored under key 0, not the first entry by
            // position. If the lookup is empty the two views keep their layout visibility.
            if (license != null && license.size() > 0) {
                HashMap<String, String> lic = license.get(0);
                descriptionAuthorText.setMovementMethod(LinkMovementMethod.getInstance());
                // The author name is wrapped in a link to the description URL; `Html.fromHtml`
                // together with LinkMovementMethod makes it tappable, and the licence text is
                // rendered as HTML the same way.
                String auth = "<a href=\"" + descriptionUrl + "\">" + lic.get("author") + "</a>";
                descriptionAuthorText.setText(Html.fromHtml(auth));
                descriptionLicenseText.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLicenseText.setText(Html.fromHtml(lic.get("license")));
                descriptionAuthorText.setVisibility(View.VISIBLE);
                descriptionLicenseText.setVisibility(View.VISIBLE);

            }

        } else {
            descriptionAuthorText.setVisibility(View.GONE);
            descriptionLicenseText.setVisibility(View.GONE);

        }

        // Needed so the host delivers menu selections to `onOptionsItemSelected`.
        setHasOptionsMenu(true);
        // details that came before this view was made
        activity.showContact(activity.details.get(position), position);
        return rootView;
    }

    /**
     * Leaves the title as the layout set it when the marker has no name; it must run after
     * `titleText` is found.
     */
    protected void showTitle() {

        Object name = activity.markers[position].properties.get("name");
        if (name != null) {
            titleText.setText(name.toString());
        }
    }

    /**
     * `result` is only checked for null; the data itself comes from `activity.markerDetails`, cast
     * to a json-simple object. Nothing happens before `onCreateView` has set `rootView`.
     */
    public void showGallery(Object result) {
        logger.info("Download pics for object finished");

        if (result != null && rootView != null) {
            org.json.simple.JSONObject obj = (org.json.simple.JSONObject) activity.markerDetails;
            org.json.simple.JSONArray picsArray = (org.json.simple.JSONArray) obj
                    .get("gallery");
            Log.d(TAG, "result= " + obj);
            logger.info("picsArray= " + picsArray);

            // For marker sources above 1 the server's rating counts are copied into the
            // markers-table row whose server_id equals the returned id. The update is skipped
            // without an id, but the database is closed either way.
            if (activity.markerSource > 1) {
                Object ratPlus = obj.get("rating_plus");
                Object ratMinus = obj.get("rating_minus");
                Object srvId = obj.get("id");
                MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
                ContentValues values = new ContentValues();
                if (ratPlus != null && !ratPlus.toString().equals("")) {
                    values.put("ratingPlus", ratPlus.toString());

                }
                if (ratMinus != null && !ratMinus.toString().equals("")) {
                    values.put("ratingMinus", ratMinus.toString());
                }
                if (srvId != null && !srvId.toString().equals("")) {
                    table.update(values, "server_id=?", new String[]{srvId.toString()});
                }
                table.closeDatabase();
            }

            // All five arrays get the gallery's length, and a missing field becomes "". With 3
            // pictures each array has 3 slots and the photo count reads "3".
            if (picsArray != null && picsArray.size() > 0) {

                pictureUrls = new String[picsArray.size()];
                authors = new String[picsArray.size()];
                pictureLicenses = new String[picsArray.size()];
                picLinks = new String[picsArray.size()];
                authorLinks = new String[picsArray.size()];
                for (int i = 0; i < picsArray.size(); i++) {
                    org.json.simple.JSONObject el = (org.json.simple.JSONObject) picsArray
                            .get(i);
                    // A null element ends the method at once, leaving later slots null and
                    // skipping the photo setup below.
                    if (el == null) {
                        return;
                    }
                    Object url = el.get("picture_url");
                    if (url != null) {
                        pictureUrls[i] = url.toString();
                    } else {
                        pictureUrls[i] = "";
                    }

                    Object author = el.get("author");
                    if (author != null) {
                        authors[i] = author.toString();
                    } else {
                        authors[i] = "";
                    }

                    Object license = el.get("pictureLicense");
                    if (license != null) {
                        pictureLicenses[i] = license.toString();
                    } else {
                        pictureLicenses[i] = "";
                    }

                    Object authorLink = el.get("authorLink");
                    if (authorLink != null) {
                        authorLinks[i] = authorLink.toString();
                    } else {
                        authorLinks[i] = "";
                    }

                    Object picLinkobj = el.get("picLink");
                    if (picLinkobj != null) {
                        picLinks[i] = picLinkobj.toString();
                    } else {
                        picLinks[i] = "";
                    }

                }
                // Only the first picture is loaded into the header image, and its licence info
                // comes from index 0 of the parallel arrays.
                if (pictureUrls[0] != null && !pictureUrls[0].equals("")) {
                    photoImage.setImageByUrl(pictureUrls[0]);
                }
                photoImage.setLicenseInfo(authorLinks[0], picLinks[0], pictureLicenses[0]);
                photoImage.setImageScaleType(0);
                photoImage.setPhotoAmount(picsArray.size() + "");

                // Once pictures have loaded, a tap opens them in the gallery (the licence is
                // behind the picture's info icon).
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery.onClick(v);
                    }
                });

            }

        }
    }

    /**
     * Exactly "success" shows the thank-you text and any other value shows "Error"; `result` must
     * not be null because `equals` is called on it.
     */
    public void showResultDialog(String result) {
        AlertDialog.Builder popup = new AlertDialog.Builder(activity);

        if (result.equals("success")) {
            popup.setMessage(getString(R.string.default_thank_you));
        } else {
            popup.setMessage("Error");

        }
        popup.setPositiveButton(getString(R.string.default_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        popup.show();
    }

    /**
     * Shows the licence layout with tappable links in its text. Both buttons close the dialog: the
     * positive one dismisses it explicitly, and the empty negative handler relies on AlertDialog
     * closing after any button tap.
     */
    final void showLicenseDialog() {
        AlertDialog.Builder popup = new AlertDialog.Builder(activity);

        View licenseView = LayoutInflater.from(activity).inflate(
                R.layout.license, null);
        TextView licenseLabel = (TextView) licenseView
                .findViewById(R.id.license_text);
        licenseLabel.setMovementMethod(LinkMovementMethod.getInstance());
        popup.setView(licenseView);

        popup.setPositiveButton(getString(R.string.default_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                });

        popup.setNegativeButton(getString(R.string.default_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        popup.show();
    }


}
