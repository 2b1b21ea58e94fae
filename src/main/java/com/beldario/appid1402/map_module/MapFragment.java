/*
 * Shows the host activity's map items as markers on a Google MapView, lets the user select a
 * marker or long-press to add a point of their own, and keeps the camera position in preferences
 * between sessions. onAttach stores the host BaseMapActivity and an icon provider, and
 * onCreateView inflates or re-inflates the retained root view. onActivityCreated takes the
 * GoogleMap from the MapView and configures it. onResume redraws the markers and restores the
 * camera, and onPause saves the camera and clears the map. The fragment and the host share state:
 * the host's mapItems, serverId, selectedMarker and isNeedMapCenter, and this fragment's
 * marker-to-item map and selected marker.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

public class MapFragment extends Fragment implements GoogleMap.OnMarkerDragListener {
    LinearLayout headerLayout;
    RelativeLayout mainLayout;
    View rootView;
    GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    MapView mapView;
    BaseMapActivity hostActivity;
    final String tag = "MyMapFragment";
    EasyTracker analyticsTracker;
    /**
     * Maps each Marker returned by addMarker to the item's string map it was drawn from; the click
     * handler and deselectMarker look items up here to select a marker and rebuild its normal
     * icon.
     */
    HashMap<Marker, Object> markerData = new HashMap<>();
    MyPreferencesManager preferences;
    MarkerIconProvider iconFactory;
    /**
     * Marker currently showing the selected drawable; deselectMarker gives it back its item icon.
     */
    Marker selectedMarker;
    /**
     * Updated by the my-location listener set in setupMap; null until the first fix, and
     * moveToLastLocation does nothing while it is null.
     */
    Location lastLocation;
    Logger logger = Helper.getMyLog(MapFragment.class.getName());

    /**
     * Builds the item's bitmap through MarkerIconProvider and wraps it as a map icon;
     * deselectMarker catches the IllegalArgumentException this can raise.
     */
    private BitmapDescriptor createIcon(HashMap<String, String> markerHashMap) {
        return BitmapDescriptorFactory.fromBitmap(iconFactory.createMarkerBitmap(markerHashMap));
    }


    /**
     * The host must refetch its items for the new serverId before reloadMap, because addMarkers
     * draws whatever hostActivity.mapItems holds at that moment.
     */
    private void showPoint(int serverId) {
        hostActivity.serverId = String.valueOf(serverId);
        hostActivity.getMapItems();
        reloadMap();
    }

    /**
     * Stores a long-pressed position as a user point (user_point 1, favorite 0, text fields empty)
     * and then shows only that point. The name is the coordinates to four decimals, so 45.123456,
     * 9.87654 becomes "45.1235, 9.8765".
     */
    private void addUserPoint(LatLng latLng) {
        DbManager myData = new UserTable(hostActivity);
        ContentValues cv = new ContentValues();
        // User-created points get a random server id
        int serverId = new Random().nextInt();
        cv.put("server_id", serverId);
        cv.put("name",
                String.format("%.4f", latLng.latitude)
                        + ", "
                        + String.format("%.4f",
                        latLng.longitude));
        cv.put("country", "");
        cv.put("city", "");
        cv.put("address", "");
        cv.put("icon_url", "");
        cv.put("latitude", latLng.latitude);
        cv.put("longitude", latLng.longitude);
        cv.put("more_info_url", "");
        cv.put("favorite", 0);
        cv.put("user_point", 1);
        cv.put("description", "");
        myData.insert(cv);
        // The database helper is closed before showPoint asks the host to reload items.
        myData.closeDatabase();
        showPoint(serverId);
    }

    /**
     * Acts only once mainLayout has been found in onActivityCreated; before that the call does
     * nothing and selectedMarker keeps its old value. Otherwise the host fills the layout from the
     * item, and the marker switches to the selected drawable.
     */
    private void selectMarker(final HashMap<String, String> markerHashMap,
                              Marker marker) {
        logger.info("Select marker = " + mainLayout);
        if (mainLayout != null) {
            hostActivity.setupMapView(markerHashMap, mainLayout, null,
                    googleMap);
            selectedMarker = marker;
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_point_selected_osm_droid));
        }
    }

    private void clearSelection() {
        // hostActivity is null until onAttach, so the call is skipped before the fragment is
        // attached.
        if (hostActivity != null) {
            hostActivity.initMapContent();
            resetActivityState();
        }
    }

    /**
     * Passes 0 to both circle-button setups after hiding them; only EasyMapActivity has the third,
     * extra button.
     */
    private void resetActivityState() {
        hostActivity.hideCircleButtons();
        hostActivity.setupTopCircleButton(0);
        hostActivity.setupBottomCircleButton(0);
        if (hostActivity instanceof EasyMapActivity) {
            ((EasyMapActivity) hostActivity).setupExtraCircleButton(0);
        }
    }

    private void setupMap() {
        if (googleMap != null) {
            // The maps library is initialized before any map settings or listeners are applied.
            MapsInitializer.initialize(hostActivity);
            applyMapType();
            // The map's own zoom, indoor, toolbar and my-location buttons are turned off.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap
                    .setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Only a toast when there is no fix yet.
                            if (googleMap.getMyLocation() == null)
                                Toast.makeText(
                                        hostActivity,
                                        getString(R.string.map_my_position_not_found),
                                        Toast.LENGTH_SHORT).show();
                            // Returning false leaves the map's default my-location handling in
                            // place.
                            return false;
                        }
                    });
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // A long press anywhere on the map stores a new user point and reloads the map
                    // around it.
                    addUserPoint(latLng);
                }
            });

            googleMap
                    .setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            lastLocation = location;
                        }
                    });
        }
    }

    private void applyMapType() {
        // Stored values 0 to 3 choose normal, hybrid, satellite and terrain. Any other value
        // leaves the map type unchanged, and a missing preferences object counts as 0, so the map
        // is normal.
        int mapType = 0;
        if (preferences != null)

            mapType = preferences.loadIntPreferences("map_type_online");

        if (mapType == 0)
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (mapType == 1)
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else if (mapType == 2)
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (mapType == 3)
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }

    /**
     * Clears the host's selection state first, then restores the previous marker's item icon. The
     * unchecked cast holds because addMarkers is the only place that puts values into markerData,
     * and it puts string maps.
     */
    final void deselectMarker() {
        clearSelection();
        if (selectedMarker != null) {
            HashMap<String, String> markerHashMap = (HashMap<String, String>) markerData
                    .get(selectedMarker);
            if (markerHashMap != null) {
                try {
                    selectedMarker.setIcon(createIcon(markerHashMap));
                } catch (IllegalArgumentException e) {
                    Log.e(tag, "" + e);
                }
            }
        }
    }

    /**
     * Falls back to the centre stored as strings in preferences, with an empty string counting as
     * 0. With both values empty the camera goes to 0,0 at the host's border zoom level.
     */
    private void moveToSavedCenter() {
        double centerLatitude = 0;
        double centerLongitude = 0;

        int zoomCenterInt = hostActivity.getBorderZoomLevel();

        String centerLatitudeString = preferences
                .loadStringPreferences("latitude_center");
        Log.d(tag, "centerLatitudeString= " + centerLatitudeString);
        if (!centerLatitudeString.equals(""))
            centerLatitude = Double.valueOf(centerLatitudeString);

        String centerLongitudeString = preferences
                .loadStringPreferences("longitude_center");
        Log.d(tag, "centerLongitudeString= " + centerLongitudeString);
        if (!centerLongitudeString.equals(""))
            centerLongitude = Double.valueOf(centerLongitudeString);

        if (googleMap != null) {
            Log.d(tag, "set camera position");
            moveCamera(new LatLng(centerLatitude, centerLongitude),
                    zoomCenterInt);
        }
    }

    public void showRouteDistance() {
        // Only route screens show the distance. The view is made visible even when the host
        // returns null, and in that case its text is left as it was.
        if (hostActivity instanceof RouteMapActivity) {
            TextView routeDistance = (TextView) rootView
                    .findViewById(R.id.map_fragment_route_distance);
            routeDistance.setVisibility(View.VISIBLE);
            String route_distance_string = ((RouteMapActivity) hostActivity)
                    .getRouteDistance();
            if (route_distance_string != null)
                routeDistance.setText(route_distance_string + " km.");
        }
    }

    /**
     * Jumps without animation and does nothing while the map is unavailable.
     */
    public void moveCamera(LatLng position, int zoom) {
        if (googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    public void moveToLastLocation() {
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            // The last known fix is shown at a fixed zoom of 12.
            moveCamera(new LatLng(latitude, longitude), 12);
        }
    }

    /**
     * Draws one marker per host item. Each item needs latitude and longitude strings that
     * Double.valueOf can parse. The click listeners are installed again on each call.
     */
    public void addMarkers() {
        if (googleMap != null && hostActivity != null
                && hostActivity.mapItems != null) {
            for (int i = 0; i < hostActivity.mapItems.size(); i++) {
                HashMap<String, String> markerHashMap = hostActivity.mapItems
                        .get(i);

                double latitude = Double.valueOf(markerHashMap.get("latitude"));
                double longitude = Double.valueOf(markerHashMap
                        .get("longitude"));
                BitmapDescriptor descriptor = createIcon(markerHashMap);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(latitude, longitude));
                markerOptions.icon(descriptor);
                final Marker marker = googleMap.addMarker(markerOptions);
                markerData.put(marker, markerHashMap);
                // When there is exactly one item, it is selected at once, and the camera centres
                // on it if the host asks for centring.
                if (hostActivity.mapItems.size() == 1) {
                    selectMarker(markerHashMap, marker);
                    if (hostActivity.isNeedMapCenter)
                        moveToMarkers();
                }
            }

            googleMap
                    .setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The previous marker is deselected before the host records the new
                            // one and the new one is selected. Returning false keeps the map's
                            // default marker-click behaviour.
                            deselectMarker();
                            hostActivity.selectedMarker = marker;
                            HashMap<String, String> markerHashMap = (HashMap<String, String>) markerData
                                    .get(marker);
                            selectMarker(markerHashMap, marker);
                            return false;
                        }
                    });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map clears the selection.
                    deselectMarker();
                }
            });
        }
    }

    /**
     * Clears the selection before the map is wiped and the markers are redrawn, so the host's
     * selection views are reset before new markers appear.
     */
    public void reloadMap() {
        clearSelection();
        if (googleMap != null)
            googleMap.clear();
        addMarkers();
    }

    /**
     * Picks the camera target in this order: a saved position on favourite-route screens, then
     * centring on the items if the host asks, then any saved position, then the items, then the
     * stored centre. A saved value of exactly 0 counts as not saved.
     */
    public void restoreCameraPosition() {
        double cameraLatitude = preferences.loadFloatPreferences("last_latitude");
        double cameraLongitude = preferences
                .loadFloatPreferences("last_longitude");
        int zoom = preferences.loadIntPreferences("last_zoom");
        if (hostActivity instanceof FavoriteRouteMapActivity
                && cameraLatitude != 0 && cameraLongitude != 0 && zoom != 0)
            moveCamera(new LatLng(cameraLatitude, cameraLongitude), zoom);
        else if (hostActivity.mapItems != null
                && hostActivity.mapItems.size() > 0
                && hostActivity.isNeedMapCenter) {
            // The flag is cleared so that centring on the items happens once; later resumes use
            // the saved camera position.
            hostActivity.isNeedMapCenter = false;
            moveToMarkers();
        } else if (cameraLatitude != 0 && cameraLongitude != 0 && zoom != 0)
            moveCamera(new LatLng(cameraLatitude, cameraLongitude), zoom);
        else if (hostActivity.mapItems != null
                && hostActivity.mapItems.size() > 0 && googleMap != null)
            moveToMarkers();
        else
            moveToSavedCenter();
    }

    /**
     * Latitude and longitude are stored as floats, and zoom is cut to an int, so a zoom of 14.7 is
     * saved as 14.
     */
    protected void saveCameraPosition() {
        if (googleMap != null) {
            preferences.saveFloatPreferences("last_latitude",
                    (float) googleMap.getCameraPosition().target.latitude);
            preferences.saveFloatPreferences("last_longitude",
                    (float) googleMap.getCameraPosition().target.longitude);
            preferences.saveIntPreferences("last_zoom",
                    (int) googleMap.getCameraPosition().zoom);
        }
    }

    public void moveToMarkers() {
        if (hostActivity.mapItems != null && hostActivity.mapItems.size() > 0
                && googleMap != null) {
            // The host returns the items' centre as a GeoPoint whose altitude field carries the
            // zoom level that fits the items.
            GeoPoint itemsCenter = hostActivity.getItemsCenter();
            double screenCenterLatitude = itemsCenter.getLatitude();
            double screenCenterLongitude = itemsCenter.getLongitude();
            int borderZoomLevel = itemsCenter.getAltitude();
            moveCamera(new LatLng(screenCenterLatitude, screenCenterLongitude),
                    borderZoomLevel);
        } else
            moveToSavedCenter();
    }

    /**
     * Needs hostActivity from onAttach and rootView from onCreateView. It looks up the layouts,
     * creates the preferences used by the other methods, then gets and configures the map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(tag, "onActivityCreated");

        mainLayout = (RelativeLayout) rootView
                .findViewById(R.id.map_fragment_google_main);
        headerLayout = hostActivity.switcherLayout;
        final LinearLayout layout = (LinearLayout) rootView
                .findViewById(R.id.editable_map_tip_layout);
        preferences = new MyPreferencesManager(getActivity());
        int isTipAlreadyShowed = preferences
                .loadIntPreferences("editable_map_tip");
        if (isTipAlreadyShowed == 0)
            layout.setVisibility(View.GONE);
        else
            layout.setVisibility(View.GONE);
        Button tipCloseButton = (Button) rootView
                .findViewById(R.id.editable_map_tip_close);
        tipCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button records the tip as dismissed under editable_map_tip.
                preferences.saveIntPreferences("editable_map_tip", 1);
                layout.setVisibility(View.GONE);
            }
        });
        mapView = (MapView) rootView.findViewById(R.id.map_fragment_mymap);
        // The MapView must receive onCreate with the saved state before getMap is called. Methods
        // that use googleMap check it for null.
        mapView.onCreate(savedInstanceState);
        googleMap = mapView.getMap();
        setupMap();
        showRouteDistance();
        resetActivityState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(tag, "onAttach");
        // The host must be a BaseMapActivity, or this cast throws ClassCastException.
        hostActivity = (BaseMapActivity) activity;
        iconFactory = new MarkerIconProvider(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("Start " + tag);

        // An analytics event is sent each time the view is created.
        analyticsTracker = EasyTracker.getInstance(hostActivity);
        analyticsTracker.send(MapBuilder.createEvent("map", "online map", "loads", null).build());
        // The fragment is retained, so a root view from an earlier creation may still be attached
        // to its old parent and is removed from it first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.map_fragment, container,
                    false);

        } catch (InflateException e) {

            // When inflation fails, rootView keeps its previous value, which may be null, and that
            // value is returned.
            logger.log(Level.SEVERE, "InflateException", e);
        }
        // Retaining the instance keeps fields such as rootView and markerData across activity
        // re-creation.
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Destroys the map view, which onActivityCreated makes for each view of the retained fragment,
     * and detaches the retained root view from its parent so a later onCreateView can reuse the
     * fragment without a parent conflict.
     */
    @Override
    public void onDestroyView() {
        // The MapView is destroyed before the fragment's own onDestroyView.
        mapView.onDestroy();
        super.onDestroyView();
        // Remove the support map fragment through a fragment transaction, if one is held
        if (supportMapFragment != null && getFragmentManager() != null
                && getFragmentManager().beginTransaction() != null)
            try {
                getFragmentManager().beginTransaction()
                        .remove(supportMapFragment).commit();
                supportMapFragment = null;
                logger.info("supportMapFragment removed");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unknown exception", e);
            }
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            logger.info("fragmentView removed");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView needs low-memory events passed on from its host.
        mapView.onLowMemory();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onPause() {
        // The MapView is paused first. The camera is saved while the map still holds it, then
        // markers and my-location are switched off and the selection is cleared.
        mapView.onPause();
        super.onPause();
        Log.d(tag, "onPause");
        saveCameraPosition();
        if (googleMap != null) {
            googleMap.clear();
            Log.d(tag, "map.setMyLocationEnabled(false)");
            googleMap.setMyLocationEnabled(false);
        }
        clearSelection();

    }

    @Override
    public void onResume() {
        // The MapView is resumed before markers are redrawn. reloadMap runs before
        // restoreCameraPosition because the camera choice depends on the host's items and its
        // centring flag.
        mapView.onResume();
        super.onResume();
        Log.d(tag, "onResume");
        reloadMap();
        restoreCameraPosition();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
        // When the traffic preference is 1, traffic is shown, a toast says so, and the host's
        // switcher header takes the title colour from ColorsManager.
        if (preferences.loadIntPreferences("map_is_traffic_on") == 1) {
            googleMap.setTrafficEnabled(true);
            Toast.makeText(hostActivity,
                    getString(R.string.map_traffic_on),
                    Toast.LENGTH_SHORT).show();
            ColorsManager colorsManager = new ColorsManager(hostActivity);
            headerLayout.setBackgroundColor(colorsManager.getTitleColor());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A fixed key and value are put into the bundle before the superclass saves its state, so
        // the bundle always holds at least one entry.
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        savedInstanceState.putString(WORKAROUND_FOR_BUG_19917_KEY,
                WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(savedInstanceState);
    }

}
