/*
 * Builds one page per place from the intent's point maps and fills missing page fields from the
 * main database's guide table. It keeps the action bar title, the menu and the downloaded details
 * in step with the selected page. Details are cached per position in details: selectPage either
 * uses the cache or starts a download, and showContact files each answer and hands it to that
 * page's fragment if the fragment is alive. A picked photo is tracked through photoServerId until
 * onActivityResult copies and uploads it, and onPhotoUploaded drops and reloads the current page's
 * details.
 */
package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.helper.MyTaskGet;
import com.beldario.appid1402.helper.Settings;
import com.beldario.appid1402.map_module.PhotoUploadTask;

import org.json.simple.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Pages of places, one ContactPageFragment per place. Extras: "markers" (ArrayList of point
 * maps) with "position", or a single "marker" map; optional "marker_source" (0 own point, 1
 * server point, 2 point of the main database). The details of the shown place (ratings, pictures)
 * are downloaded when its page is selected.
 */
public class ContactPageActivity extends RootActivity {

    /**
     * loadDetails appends the URI-encoded server id, the device language and the app id to this
     * URL.
     */
    static final String DETAILS_URL = Settings.MAIN_URL + "/map/api/getObject/server_id/";
    /** What the page shows that the map screens' points do not carry: read from the guide's row. */
    static final String[] PAGE_COLUMNS = {"description", "address", "author", "gallery_author", "tel_ext",
            "email", "website", "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};

    /**
     * One place of the pages.
     */
    public static class Marker {
        /**
         * The same map object the intent delivered; onCreate fills page columns into it and an
         * edit result overwrites name and description in place.
         */
        public final HashMap<String, String> properties;

        public Marker(HashMap<String, String> properties) {
            this.properties = properties;
        }
    }

    /**
     * Indexed like the pager, so markers[position] is the place on page position.
     */
    public Marker[] markers;
    public ViewPager viewPager;
    /**
     * Decided once from the starting page and then used for every page's download decision.
     */
    public int markerSource;
    public Location currentLocation;
    public Gallery gallery;
    /**
     * Holds the shown page's details; showContact swaps it briefly for other pages.
     */
    public Object markerDetails;
    public ContactPageFragment contactFragment;
    /**
     * Set while a picture picked for this place is awaited (request 799).
     */
    String photoServerId;
    int startPosition;
    ProgressBar progressBar;
    ContactPagerAdapter pagerAdapter;
    /**
     * Downloaded details keyed by page position. Removing an entry makes the next selectPage or
     * loadDetails fetch it again.
     */
    final SparseArray<Object> details = new SparseArray<Object>();
    /**
     * Fragments currently alive, keyed by position; filled and emptied by the adapter.
     */
    final SparseArray<ContactPageFragment> fragments = new SparseArray<ContactPageFragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and added as the first child of mDrawer.
        View currentView = LayoutInflater.from(this).inflate(R.layout.contact_page_activity, null, false);
        mDrawer.addView(currentView, 0);
        progressBar = (ProgressBar) findViewById(R.id.contact_page_activity_progress);
        viewPager = (ViewPager) findViewById(R.id.contact_page_activity_pager);

        ArrayList<HashMap<String, String>> points = loadMarkers();
        // With no point there is nothing to page through, and markers[startPosition] below would
        // fail.
        if (points.isEmpty()) {
            finish();
            return;
        }
        markers = new Marker[points.size()];
        MarkersTable guide = new MarkersTable(this, mainDbFileName);
        // Checked once; without the guide table, each point keeps only the fields it came with.
        boolean inGuide = guide.isTableExists();
        for (int i = 0; i < markers.length; i++) {
            markers[i] = new Marker(points.get(i));
            String serverId = points.get(i).get("server_id");
            // Own points and points without a server id are never looked up.
            if (inGuide && !isUserPoint(points.get(i)) && serverId != null && !serverId.equals("")) {
                SparseArray<HashMap<String, String>> rows = guide.select(PAGE_COLUMNS, "server_id=?", new String[]{serverId});
                // Only the first matching row is used, and keys the point already carries win. For
                // example, a point with its own "address" keeps it, while a missing "email" is
                // copied from the row.
                for (int j = 0; j < PAGE_COLUMNS.length && rows.size() > 0; j++) {
                    if (!points.get(i).containsKey(PAGE_COLUMNS[j])) {
                        points.get(i).put(PAGE_COLUMNS[j], rows.get(0).get(PAGE_COLUMNS[j]));
                    }
                }
            }
        }
        guide.closeDatabase();
        // An explicit extra wins; otherwise the source is derived from the starting page's point.
        markerSource = getIntent().getIntExtra("marker_source",
                findMarkerSource(markers[startPosition].properties));
        currentLocation = findLastLocation();

        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        // The listener is attached after setCurrentItem, so the starting page gets no callback
        // from it and selectPage is called directly below.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        selectPage(startPosition);
    }

    /**
     * The points of the pages; sets startPosition.
     */
    ArrayList<HashMap<String, String>> loadMarkers() {
        Intent intent = getIntent();
        ArrayList<HashMap<String, String>> points =
                (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("markers");
        if (points == null) {
            points = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> marker = (HashMap<String, String>) intent.getSerializableExtra("marker");
            if (marker != null) {
                points.add(marker);
            }
        }
        // Clamps the requested position into the list. On an empty list the upper bound is -1, so
        // the result is 0, but onCreate finishes before using it.
        startPosition = Math.max(0, Math.min(intent.getIntExtra("position", 0), points.size() - 1));
        return points;
    }

    /**
     * Returns 0 for own points or a missing server id, 2 when the main database has a row with
     * that server id, and 1 otherwise, including when the table does not exist.
     */
    int findMarkerSource(HashMap<String, String> properties) {
        String serverId = properties.get("server_id");
        if (isUserPoint(properties) || serverId == null || serverId.equals("")) {
            return 0;
        }
        MarkersTable table = new MarkersTable(this, mainDbFileName);
        int inDb = 0;
        if (table.isTableExists()) {
            inDb = table.select(new String[]{"id"}, "server_id=?", new String[]{serverId}).size();
        }
        table.closeDatabase();
        return inDb > 0 ? 2 : 1;
    }

    static boolean isUserPoint(HashMap<String, String> properties) {
        String userPoint = properties.get("user_point");
        // Accepts "1" or any case of "true" as marking an own point.
        return "1".equals(userPoint) || "true".equalsIgnoreCase(userPoint);
    }

    /**
     * Only own points can be edited (AddUserPointActivity, request 5644).
     */
    boolean canEditPoint(HashMap<String, String> properties) {
        return isUserPoint(properties);
    }

    /**
     * Picks the newest cached fix by time over all enabled providers; returns null when none has
     * one.
     */
    Location findLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    protected void createModules(List<AppiaModule> modules) {
        modules.add(new ShowOnMapModule(this));
        modules.add(new PhotoGalleryModule(this));
        modules.add(new RateAppModule(this));
    }

    /**
     * Runs on every page change. It points markerDetails and gallery at the cached details or
     * null, refreshes the title and menu, and either downloads the details or pushes the cached
     * ones to a live fragment.
     */
    final void selectPage(int position) {
        markerDetails = details.get(position);
        // gallery stays null until this page's details are known.
        gallery = markerDetails != null ? new Gallery((JSONObject) markerDetails) : null;
        setMarkerTitle(markers[position].properties.get("name"));
        supportInvalidateOptionsMenu();
        if (markerDetails == null) {
            loadDetails(position);
        } else if (fragments.get(position) != null) {
            fragments.get(position).showGallery(markerDetails);
        }
    }

    final void loadDetails(int position) {
        String serverId = markers[position].properties.get("server_id");
        // Only server-known points (source 1 or 2) with a non-empty server id are downloaded; own
        // points never are.
        if (markerSource > 0 && serverId != null && !serverId.equals("")) {
            new MyTaskGet(this, "ContactPageActivity", position, progressBar).execute(DETAILS_URL
                    + Uri.encode(serverId) + "/lang/" + Locale.getDefault().getLanguage()
                    + "/appId/" + Settings.ID);
        }
    }

    /**
     * Details of the place on page itemPosition: {id, rating_plus, rating_minus, gallery[]}.
     */
    public void showContact(Object json, int itemPosition) {
        // Ignores answers that are not JSON objects and answers that arrive while the activity is
        // finishing.
        if (!(json instanceof JSONObject) || markers == null || isFinishing()) {
            return;
        }
        details.put(itemPosition, json);
        // For example, with page 2 shown and page 3's details arriving, fragment 3 gets them and
        // markerDetails goes back to page 2's.
        Object shownDetails = markerDetails;
        // showGallery reads the details from markerDetails
        markerDetails = json;
        ContactPageFragment fragment = fragments.get(itemPosition);
        if (fragment != null) {
            fragment.showGallery(json);
        }
        // gallery is replaced only for the page in front, so a background answer cannot change the
        // pictures of the shown page.
        if (itemPosition == viewPager.getCurrentItem()) {
            gallery = new Gallery((JSONObject) json);
        } else {
            markerDetails = shownDetails;
        }
    }

    public void onPhotoUploaded() {
        int position = viewPager.getCurrentItem();
        // Drops the cached entry so the reload replaces it and the new picture can appear.
        details.remove(position);
        loadDetails(position);
    }

    public void setMarkerTitle(String name) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && name != null) {
            actionBar.setTitle(name);
        }
    }

    /**
     * Left empty; the title is the place name, set through setMarkerTitle.
     */
    @Override
    public void setActionBarTitle() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_page_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem edit = menu.findItem(R.id.map_action_edit_point);
        if (edit != null && markers != null) {
            // The edit item follows the current page, and selectPage invalidates the menu so this
            // runs again on each change.
            edit.setVisible(canEditPoint(markers[viewPager.getCurrentItem()].properties));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The page stays while a picked picture is awaited, so it can be uploaded here
        if (photoServerId != null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Writes the edited name and description into the current point; because getItemPosition
        // returns POSITION_NONE, notifyDataSetChanged rebuilds the pages.
        if (requestCode == 5644 && resultCode == RESULT_OK && data != null && markers != null) {
            HashMap<String, String> properties = markers[viewPager.getCurrentItem()].properties;
            properties.put("name", data.getStringExtra("name"));
            properties.put("description", data.getStringExtra("description"));
            setMarkerTitle(properties.get("name"));
            pagerAdapter.notifyDataSetChanged();
        }
        if (requestCode == 799) {
            // Cleared on every result for this request, including a cancel, so back navigation
            // works again.
            String serverId = photoServerId;
            photoServerId = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null && serverId != null) {
                String filePath = copyPicture(data.getData());
                if (filePath != null) {
                    new PhotoUploadTask(this, serverId, filePath, "").execute(Settings.POST_URL);
                } else {
                    Toast.makeText(this, getString(R.string.photo_upload_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the picked picture into the cache folder, so it can be sent as a file.
     */
    String copyPicture(Uri uri) {
        // A single fixed name, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "contact_page_photo.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read() returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    /**
     * One page per place; remembers the live pages so details reach their page.
     */
    class ContactPagerAdapter extends FragmentStatePagerAdapter {

        ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the position is passed in the arguments.
            ContactPageFragment fragment = new ContactPageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return markers.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are built again after a point was edited
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Recorded so selectPage and showContact can reach the live page.
            fragments.put(position, (ContactPageFragment) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the entry only if it is this object, so a newer fragment already stored for
            // the same position is kept.
            if (fragments.get(position) == object) {
                fragments.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the page currently in front.
            contactFragment = (ContactPageFragment) object;
        }
    }
}
