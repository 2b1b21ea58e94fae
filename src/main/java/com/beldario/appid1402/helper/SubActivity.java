/*
 * Base screen that gives each subclass a left navigation drawer, a colored action bar, analytics,
 * a periodic rate-the-app prompt and periodic interstitial ads. onCreate builds the drawer from
 * the left-menu table of the app database: a banner header, the filtered menu rows and an optional
 * premium item. It then counts creations in preferences to decide when to ask for a rating and
 * when to request an ad. Subclasses supply setActionBarTitle. onResume recolors the action bar,
 * and onStart and onStop report the activity's start and stop to analytics.
 */
package com.beldario.appid1402.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.LeftMenu;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.menu.LeftMenuAdapter;

import java.util.HashMap;

public abstract class SubActivity extends ActionBarActivity implements SubInterface {

    /**
     * Assigned in onCreate after the drawer click listener is installed. The listener only uses it
     * when clicked, which happens after onCreate has finished.
     */
    public EasyTracker easyTracker;
    public String mainDbFileName = "";
    public MyPreferencesManager myPreferencesManager;
    final String LOG_TAG = "SubActivity";
    private int activityCounter = 0;
    /**
     * Read from the "is_need_ask_rate_app" preference. 0 keeps the rating prompt active; the OK
     * button sets it to 1, which stops it for good.
     */
    int isNeedAskRateApp;
    private String tempAdmobNumber = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Public so that showPointsToMap can close the drawer through an EasyMapActivity reference.
     */
    public DrawerLayout mDrawer;

    private String admobNumberForSingleGuide = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    /**
     * Created only when an ad is due, shown ads are enabled and offline map access is 0; otherwise
     * it stays null.
     */
    private InterstitialAd interstitial;
    /**
     * Cycles through 0..4 in preferences. The value 4 triggers an ad request and resets the
     * counter to 0.
     */
    private int adsCounter;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        myPreferencesManager = new MyPreferencesManager(this);

        setContentView(R.layout.drawer_n_activity);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        Settings s = new Settings();
        mainDbFileName = s.getDbFileName(this);

        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The header occupies list position 0, which is why the click listener subtracts one. It
        // is added before setAdapter, which older ListView versions require.
        mDrawerList.addHeaderView(getHeader());

        LeftMenu sqlMenu = new LeftMenu(this, mainDbFileName);
        // If the table is missing, the drawer gets neither an adapter nor a click listener, and
        // the premium item is not added either.
        if (sqlMenu.isTableExists()) {

            String[] columns = {"item_name", "item_type", "item_url", "button_id"};

            String orderBy = "button_index ASC";

            // The loop below reads rows by key i, so it relies on select keying the rows
            // 0..size-1.
            SparseArray<HashMap<String, String>> sqlMenuItems = sqlMenu.select(columns, orderBy);

            final SparseArray<HashMap<String, String>> drawerItems = new SparseArray<HashMap<String, String>>();

            // Starts at 0 because drawerItems is empty, giving the kept items dense keys 0..n-1.
            int counter = drawerItems.size();
            for (int i = 0; i < sqlMenuItems.size(); i++) {
                HashMap<String, String> hashMap = sqlMenuItems.get(i);
                String itemType = hashMap.get("item_type");

                // Skip map, flights, search, routing, link and review items
                if (!(itemType.equals("map")) &&
                        !(itemType.equals("flights")) &&
                        !(itemType.equals("map_editable")) &&
                        !(itemType.equals("search")) &&
                        !(itemType.equals("routing")) &&
                        !(itemType.equals("link")) &&
                        !(itemType.equals("review"))) {
                    drawerItems.append(counter, sqlMenuItems.get(i));
                    counter++;
                }
            }

            // The premium item is appended at key size(), which keeps the keys dense. For example,
            // with 5 kept rows it lands at key 5.
            if (Settings.SHOW_OFFLINE_MAP) {
                HashMap<String, String> premiumAccess = new HashMap<String, String>();
                premiumAccess.put("item_name", getString(R.string.disable_advertising));
                premiumAccess.put("item_type", "premium_access");
                premiumAccess.put("item_url", "");

                drawerItems.append(drawerItems.size(), premiumAccess);
            }

            if (drawerItems.size() != 0) {
                LeftMenuAdapter adapter = new LeftMenuAdapter(this, drawerItems);

                for (int i = 0; i < drawerItems.size(); i++) {
                    Log.d("SubActivity", "sqlMenuItems2 = " + i + " - " + drawerItems.get(i));
                }

                mDrawerList.setAdapter(adapter);
                mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // Clicked position p maps to drawer key p-1. For example, position 3 is key 2,
                    // the third kept row.
                    public final void onItemClick(final AdapterView<?> parent, final android.view.View view,
                                                  final int position,
                                                  final long id) {

                        mDrawer.closeDrawers();

                        // position 0 is the header view
                        if (position != 0) {
                            HashMap<String, String> hashMap = drawerItems.get(position - 1);
                            Log.d(LOG_TAG, "position = " + position + "");
                            final String url = hashMap.get("item_url");
                            easyTracker.send(MapBuilder.createEvent("left_menu", "item press", "item press", null).build());
                            final String itemType = hashMap.get("item_type");
                            final String itemName = hashMap.get("item_name");

                            if (!itemType.equals("map")) {
                                new IntentChooser(SubActivity.this, itemType, url, itemName);
                            } else {
                                showPointsToMap(itemType, url, itemName);
                            }
                        }

                    }
                });

            }
        }

        // Closed whether or not the table existed, since the rows have already been copied into
        // drawerItems.
        sqlMenu.closeDatabase();


        easyTracker = EasyTracker.getInstance(this);

        String isShowAds = myPreferencesManager.loadStringPreferences("is_show_ads");
        String admobNumber = myPreferencesManager.loadStringPreferences("admob_number");
        int offlineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");
        adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

        // The title is only applied when the support action bar exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar;
            actionBar = getSupportActionBar();


            if (actionBar != null) {
                // A "title" extra on the launching intent takes priority; otherwise the subclass
                // sets the title.
                String title = getIntent().getStringExtra("title");
                if (title != null) {
                    actionBar.setTitle(title);
                } else {
                    setActionBarTitle();
                }
            }

        }



        /*============================================Rate it===============================================*/
        activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
        isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
        // Incremented before saving, so the stored count includes this creation.
        activityCounter++;


        myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);

        if (isNeedAskRateApp == 0) {
            // The prompt appears on the 7th, 14th, 21st and later multiples of seven creations,
            // for as long as the flag is still 0.
            if (activityCounter % 7 == 0) {
                easyTracker.send(MapBuilder.createEvent("rate it", "show", "loads", null).build());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.rate_the_app));
                builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        /*=======================tracker==========================*/

                        easyTracker.send(MapBuilder.createEvent("rate it", "ok click", "loads", null).build());

                        /*=======================tracker==========================*/

                        isNeedAskRateApp = 1;
                        // Persisting 1 stops the prompt on all later creations.
                        myPreferencesManager.saveIntPreferences("is_need_ask_rate_app", isNeedAskRateApp);
                        // The market URI opens this package's store page. If no app handles it, a
                        // toast is shown instead.
                        String url = "market://details?id=" + getApplicationContext().getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
                        }


                    }

                });
                // Cancel leaves the flag at 0, so the prompt returns at the next multiple of
                // seven.
                builder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        /*=======================tracker==========================*/

                        easyTracker.send(MapBuilder.createEvent("rate it", "cancel click", "loads", null).build());

                        /*=======================tracker==========================*/
                    }
                });
                builder.show();

            }
        }
        /*============================================Ads===============================================*/


        if (adsCounter == 4) {
            // All three checks must pass: this is the fifth creation in the cycle, the
            // "is_show_ads" preference is "1", and offline map access is 0.
            if (isShowAds.equals("1")) {
                     if (offlineMapAccess == 0) {
                    Log.d(LOG_TAG, "Показ рекламы включен");


                    interstitial = new InterstitialAd(this);
                    interstitial.setAdUnitId(admobNumber);


                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    interstitial.loadAd(adRequest);

                    // Loading is asynchronous, so the ad is shown from the listener once it
                    // arrives, not right after loadAd.
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            displayInterstitial();
                        }
                    });
                }
            }
            // The counter resets on the fifth creation whether or not an ad was requested. The
            // sequence 0,1,2,3,4 then repeats.
            adsCounter = 0;
        } else {
            adsCounter++;
        }


        myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);

    }

    // required by SubInterface
    @Override
    public void loadLeftMenu() {

    }

    /**
     * May only be called after interstitial has been created. isLoaded keeps a pending ad from
     * being shown early.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Called from onCreate only when the intent has no "title" extra.
     */
    @Override
    public abstract void setActionBarTitle();

    /*=============================================================================*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's up button finishes this screen, returning to the previous one in
            // the back stack.
            case android.R.id.home:
                Log.d("SubActivity", "home click");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume, so a title color stored in ColorsManager takes effect when the
        // user comes back to the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar;
            actionBar = getSupportActionBar();


            if (actionBar != null) {
                ColorsManager colorsManager = new ColorsManager(this);

                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
                // EasyMapActivity is the one subclass that gets no up arrow.
                if (!(this instanceof EasyMapActivity)) {
                    // Включить кнопку "Домой"
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }


            }


        }

    }

    /**
     * Builds the drawer header from preferences. The banner is loaded into its image view when
     * "top_banner_url" is non-empty, and the image frame is hidden otherwise.
     */
    private View getHeader() {

        String topBannerUrl = myPreferencesManager.loadStringPreferences("top_banner_url");
        String bannerAuthor = myPreferencesManager.loadStringPreferences("banner_author");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.drawer_header_for_offlinemaps, null, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.drawer_header_for_offlinemaps_image);
        FrameLayout imageFrame = (FrameLayout) view.findViewById(R.id.drawer_header_for_image_frame);

        // Если заполнен урл image, загрузить его
        if (!topBannerUrl.equals("")) {
            Picasso.with(this).load(topBannerUrl).into(imageView);
        } else {
            imageFrame.setVisibility(View.GONE);
        }

        // Set image's author
        TextView bannerTextViewAuthor = (TextView) view.findViewById(R.id.drawer_header_for_offlinemaps_author);
        bannerTextViewAuthor.setText(bannerAuthor);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.drawer_header_for_offlinemaps_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-guide link through IntentChooser, passing a fixed type and
                // package string and an empty name.
                new IntentChooser(SubActivity.this, "link_to_single_guide", "com.beldario.cityguides", "");
            }
        });
        FrameLayout separate = (FrameLayout) view.findViewById(R.id.drawer_header_for_offlinemaps_separator);

        button.setVisibility(View.VISIBLE);
        separate.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Inside EasyMapActivity, the item's points are loaded into the current map and the drawer is
     * closed. Any other subclass hands the item to IntentChooser instead.
     */
    final void showPointsToMap(final String itemType, final String url, final String itemName) {

        if (this instanceof EasyMapActivity) {
            EasyMapActivity mapActivity = (EasyMapActivity) this;
            mapActivity.setPointsUrl(url);
            mapActivity.showPoints();
            mapActivity.mDrawer.closeDrawers();
        } else {
            new IntentChooser(SubActivity.this, itemType, url, itemName);

        }


    }

    /**
     * Paired with onStop so analytics sees each visible session of this screen.
     */
    @Override public void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
