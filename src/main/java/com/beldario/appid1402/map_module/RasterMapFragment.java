/*
 * Shows an osmdroid map inside a fragment of a BaseMapActivity, drawing tiles from a downloaded
 * MBTiles file on external storage once that file is large enough, and offering a download toolbar
 * until then. onAttach keeps the host activity, onCreateView inflates the layout, and
 * onActivityCreated reads the preferences (file name, expected size, top zoom, map type), wires
 * the buttons and then calls updateDownloadState and setupMap, which both need the views it looked
 * up. startDownload registers a broadcast receiver and queues the file through DownloadHelper; on
 * a successful completion the receiver rebuilds the map view, puts the markers back and recenters
 * it. onResume turns location back on, reloads the markers through refreshMarkers and restarts the
 * progress thread, while onPause saves the center and zoom that refreshMarkers restores.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.NotificationActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;
import com.beldario.appid1402.menu.DownloadButton;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

/**
 * Фрагмент с картой OSM.
 */
public class RasterMapFragment extends Fragment {

    /**
     * Replaced by a new instance on each setupMap call and set to null in onDestroy, which is why
     * most methods below check it for null first.
     */
    protected org.osmdroid.views.MapView mapView;
    protected org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay myLocationOverlay;
    protected org.osmdroid.ResourceProxy mapResourceProxy;
    /**
     * Expected map file size in bytes, from the "offline_map_file_size_mbtiles" preference; it
     * stays 0 when that preference is empty or not a number. setupMap accepts a file whose length
     * is at least this value, while updateDownloadState wants the length to equal it exactly.
     */
    long fileSize = 0;
    MarkerIconProvider markerIconProvider;
    BaseMapActivity activity;
    Context context;

    public DownloadButton downloadButton;
    ProgressBar progressBar;
    TextView progressValue;

    LinearLayout buyWindow;
    Button buyButton;

    LinearLayout downloadToolbar;

    MyPreferencesManager preferences;
    /**
     * 1 stands for the raster map and 2 for the vector map, matching the order of the items in the
     * map type dialog.
     */
    int mapSettingType;

    Logger logger = Helper.getMyLog(RasterMapFragment.class.getName());

    public DownloadHelper downloadHelper;

    /**
     * Thread returned by DownloadHelper.showProgress; onResume starts a new one only when this is
     * null or has finished.
     */
    Thread progressThread;

    public View rootView;
    RelativeLayout mapLayout;

    /**
     * Top zoom level, used both for the tile source range and for MapView.setMaxZoomLevel;
     * onActivityCreated replaces the default 17 with the "offline_map_scale_mbtiles" preference
     * when that is set.
     */
    int mapScale = 17;

    public DroidMarker currentMarker;

    /**
     * Non-null while a receiver is registered, and after onDestroy a marker that one was, so the
     * next onActivityCreated can register again.
     */
    BroadcastReceiver downloadReceiver;

    String offlineMapUrl;
    /**
     * Название локальной подгруженной карты.
     */
    String mapFileName;


    /**
     * Listens on the activity for DownloadManager completion and notification-click broadcasts; on
     * completion it acts only when the raster download's row reports success.
     */
    protected void registerDownloadReceiver() {
        // One receiver at a time: a download started again replaces the receiver of the one before.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MapOsmDroidFragment", "ACTION");
                String action = intent.getAction();
                // Происходит при загрузки карты
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The completion broadcast comes for any download, but the status is always
                    // read from the row whose id DownloadHelper keeps for RASTER_MAP.
                    query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP));
                    Cursor c = downloadHelper.getDownloadManager().query(query);
                    // An empty cursor, for example when the row has been removed, skips the whole
                    // reaction; the cursor is closed in either case.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            activity.easyTracker.send(MapBuilder.createEvent("map", "raster", "end download", null).build());

                            // Marks this particular file name as loaded, since the key includes
                            // it.
                            preferences.saveIntPreferences("map_is_loaded_" + mapFileName, 1);
                            ((ViewGroup) mapView.getParent()).removeView(mapView);
                            setupMap();
                            // the new map view gets the points again
                            refreshOverlays();
                            // Через 5 секунд обновим состояние
                            Handler refresh = new Handler();
                            refresh.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateDownloadState();
                                }
                            }, 5000);

                            // Recenters using the zoom and center kept in preferences, since the
                            // new view starts without them.
                            centerMap();
                            // The receiver is unregistered after a successful completion; that of
                            // a failed or cancelled download goes when the next one starts or with
                            // the fragment (onDestroy).
                            activity.unregisterReceiver(this);
                            downloadReceiver = null;
                        }
                    }
                    c.close();
                }

                // Если нажимают на сообщении, откроем NotificationActivity
                if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                    Log.d("MapOsmDroidFragment", "ACTION_NOTIFICATION_CLICKED");
                    // The PendingIntent is created and sent at once, so NotificationActivity
                    // opens; FLAG_CANCEL_CURRENT drops an earlier one made with request code 0.
                    Intent notificationIntent = new Intent(activity, NotificationActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(activity.getBaseContext(),
                            0, notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        logger.log(Level.SEVERE, "CanceledException", e);
                    }
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        activity.registerReceiver(downloadReceiver, filter);
    }


    /**
     * Builds a new MapView, adds it to mapLayout and attaches the location overlay. rootView,
     * downloadToolbar, buyWindow, mapFileName and fileSize must already be set, as
     * onActivityCreated and the download receiver arrange.
     */
    final void setupMap() {
        mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_raster_maplayout);
        // MATCH_PARENT for width and height, so the map fills mapLayout.
        org.osmdroid.views.MapView.LayoutParams mapParams = new org.osmdroid.views.MapView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null, 0, 0, 0);

        // Tiles are 256 px PNG images over zoom levels 1 to mapScale, named "mbtiles" so they can
        // be read from the archive file.
        org.osmdroid.tileprovider.tilesource.XYTileSource customTileSource = new org.osmdroid.tileprovider.tilesource.XYTileSource(
                "mbtiles",
                org.osmdroid.ResourceProxy.string.offline_mode,
                1,
                mapScale,
                256,
                ".png",
                new String[]{"http://example.org/"});

        mapResourceProxy = new org.osmdroid.DefaultResourceProxyImpl(context.getApplicationContext());
        // Wraps the activity for the receiver registrations the archive provider makes.
        org.osmdroid.tileprovider.util.SimpleRegisterReceiver registerReceiver = new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(getActivity());
        org.osmdroid.tileprovider.MapTileProviderArray tileProvider;
        org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider mbTilesFileArchiveProvider;
        Log.d("MapOsmDroidFragment", "mapFileName= " + mapFileName);

        // Подгружена ли локальная карта?
        File mapFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
        // With fileSize 52428800, a partly downloaded 10 MB file fails this test and the download
        // toolbar is offered; with fileSize 0 any existing file passes.
        if (!mapFileName.equals("") && mapFile.exists() && mapFile.length() >= fileSize) {
            downloadToolbar.setVisibility(View.GONE);
            org.osmdroid.tileprovider.modules.IArchiveFile mbTilesFileArchive = org.osmdroid.tileprovider.modules.MBTilesFileArchive.getDatabaseFileArchive(mapFile);
            org.osmdroid.tileprovider.modules.IArchiveFile mbTilesFileArchives[] = {mbTilesFileArchive};

            // Создание файлового провайдера, в который передаем файл на SD-карте
            mbTilesFileArchiveProvider = new org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider(registerReceiver, customTileSource, mbTilesFileArchives);
            // The archive provider is the only tile module, so tiles come from the file alone.
            tileProvider = new org.osmdroid.tileprovider.MapTileProviderArray(customTileSource, null, new org.osmdroid.tileprovider.modules.MapTileModuleProviderBase[]{mbTilesFileArchiveProvider});

            mapView = new org.osmdroid.views.MapView(context, 256, mapResourceProxy, tileProvider);
        } else  {
            // Локальной карты нет
            mapView = new org.osmdroid.views.MapView(context, 256, mapResourceProxy, null);

            // The toolbar is shown only while the buy window is hidden, so the two never appear
            // together.
            if (buyWindow.getVisibility() != View.VISIBLE) {
                downloadToolbar.setVisibility(View.VISIBLE);
            }
        }

        mapLayout.addView(mapView, mapParams);
        // The map view was just added last and would otherwise cover the buy window.
        buyWindow.bringToFront();
        // Stops the map from fetching tiles over the network.
        mapView.setUseDataConnection(false);
        mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);

        // Размер файла карты
        TextView rasterSizeTextView = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_size);
        // Converts bytes to megabytes by dividing by 1024 × 1024: 52428800 bytes shows as "50.00
        // Mb". String.format uses the default locale, so the decimal separator may be a comma.
        rasterSizeTextView.setText(String.format("%.2f", Float.valueOf(fileSize) / 1.048576E06F) + " Mb");

        // Location comes from GPS; onPause disables and onResume enables it again.
        myLocationOverlay = new org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay(context, new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(context), mapView);
        mapView.getOverlays().add(this.myLocationOverlay);

        //enable multitouch
        mapView.setMultiTouchControls(true);

        // включить масштабирование
        mapView.setBuiltInZoomControls(true);

        myLocationOverlay.enableMyLocation();
    }

    /**
     * Drops every overlay, the location overlay included; refreshOverlays adds them back through
     * addMarkersToMap.
     */
    private void clearOverlays() {
        if (mapView != null) {
            mapView.getOverlays().clear();
        }
    }

    /**
     * Applies zoom and center from the "map_zoom", "latitude_center" and "longitude_center"
     * preferences. A missing zoom becomes 12 and a missing coordinate becomes 0, so latitude
     * "55.75" with no longitude centers on (55.75, 0). A zoom string that is not an integer makes
     * Integer.valueOf throw.
     */
    final void centerMap() {
        int mapZoom;
        double centerLatitude = 0;
        double centerLongitude = 0;


        if (!preferences.loadStringPreferences("map_zoom").equals("")) {
            mapZoom = Integer.valueOf(preferences.loadStringPreferences("map_zoom"));
        } else {
            mapZoom = 12;
        }

        mapView.getController().setZoom(mapZoom);

        mapView.setMaxZoomLevel(mapScale);

        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d("MapOsmDroidFragment", "centerLatitudeString= " + centerLatitudeString);
        if (!centerLatitudeString.equals("")) {
            centerLatitude = Double.valueOf(centerLatitudeString);
        }

        String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
        Log.d("MapOsmDroidFragment", "centerLongitudeString= " + centerLongitudeString);
        if (!centerLongitudeString.equals("")) {
            centerLongitude = Double.valueOf(centerLongitudeString);
        }

        GeoPoint point = new GeoPoint(centerLatitude, centerLongitude);
        Log.d("MapOsmDroidFragment", "centerLatitude= " + centerLatitude);
        Log.d("MapOsmDroidFragment", "centerLongitude= " + centerLongitude);

        mapView.getController().setCenter(point);
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); earlier versions only have
     * removeGlobalOnLayoutListener.
     */
    final void removeGlobalLayoutListener(final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }


    /**
     * The map needs "latitude" and "longitude" entries holding numbers; Double.valueOf throws on a
     * missing or malformed value.
     */
    protected DroidMarker createMarker(HashMap<String, String> map, boolean isSelected) {
        double latitude;
        double longitude;
        latitude = Double.valueOf(map.get("latitude"));
        longitude = Double.valueOf(map.get("longitude"));

        GeoPoint point = new GeoPoint(latitude, longitude);
        DroidMarker marker = new DroidMarker(mapView, map, this);
        marker.setPosition(point);

        // Anchors the bottom center of the icon on the point, so a pin's tip marks the spot.
        marker.setAnchor(0.5f, 1.0f);
        // Если выбранный маркер, поменяем иконку
        if (isSelected) {
            marker.setIcon(context.getResources().getDrawable(R.drawable.ic_point_selected_osm_droid));
        } else {
            marker.setIcon(markerIconProvider.getIcon(map));
        }

        return marker;
    }

    /**
     * Does something only in a RouteMapActivity; when that reports no distance, the view is shown
     * with its text unchanged.
     */
    public void updateRouteDistance() {
        if (activity instanceof RouteMapActivity) {
            TextView routeDistanceTextView = (TextView) rootView.findViewById(R.id.map_fragment_route_distance);
            routeDistanceTextView.setVisibility(View.VISIBLE);
            String distanceString = ((RouteMapActivity) activity).getRouteDistance();
            if (distanceString != null) {
                routeDistanceTextView.setText(distanceString + " km.");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseMapActivity, or this cast throws.
        this.activity = (BaseMapActivity) activity;
        markerIconProvider = new MarkerIconProvider(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MapOsmDroidFragment", "onCreateView");
        activity.easyTracker.send(MapBuilder.createEvent("map", "raster", "loads", null).build());
        // A root view kept from an earlier creation is detached from its old parent before
        // inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws, rootView keeps the earlier view when there is one; only when none
        // exists does the activity restart.
        try {
            rootView = inflater.inflate(R.layout.map_osm_fragment_rastr, container, false);
        } catch (InflateException e) {}
        if (rootView == null) {
            activity.restartApp();
        }

        updateRouteDistance();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("MapOsmDroidFragment", "onActivityCreated");
        context = getActivity();
        downloadHelper = new DownloadHelper(activity);
        preferences = new MyPreferencesManager(context);

        offlineMapUrl = preferences.loadStringPreferences("offline_map_url_mbtiles");

        // Показать всю карту
        LinearLayout showAllButton = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_show_all);
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.easyTracker.send(MapBuilder.createEvent("map", "raster", "show all points", null).build());
                showAllPoints();
            }
        });


        // Размер файла карты
        String fileSizeString = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        // An empty or non-numeric size leaves fileSize at 0.
        if (fileSizeString != null && !fileSizeString.equals("")) {
            try {
                fileSize = Long.valueOf(fileSizeString);
            } catch (NumberFormatException e) {
                fileSize = 0;
            }
        }

        mapFileName = preferences.loadStringPreferences("offline_map_name_mbtiles");

        ((TextView) rootView.findViewById(R.id.license_text)).setMovementMethod(LinkMovementMethod.getInstance());

        downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_download_toolbar);

        // Масштаб карты
        String mapScaleString = preferences.loadStringPreferences("offline_map_scale_mbtiles");
        if (mapScaleString != null && !mapScaleString.equals("")) {
            // From here on this value caps the tile source and the view's zoom in setupMap and
            // centerMap.
            mapScale = Integer.valueOf(mapScaleString);
            Log.d("MapOsmDroidFragment", "mapScale= " + mapScale);
        }


        // Смена типа карты (растровая или векторная)
        LinearLayout mapTypeSettingsButton = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_layout_frame);

        // Тип карты, ввыбранный пользователем
        mapSettingType = preferences.loadIntPreferences("map_setting_type_user");

        // 0 means the user has not chosen; the server setting then decides, 0 giving raster (1)
        // and anything else vector (2).
        if (mapSettingType == 0) {
            if (preferences.loadIntPreferences("map_setting_type_server") == 0) {
                mapSettingType = 1;
            } else {
                mapSettingType = 2;
            }
        }

        mapTypeSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(getString(R.string.map_settings_type));

                // The dialog opens only when the vector map size is known; otherwise the click
                // does nothing.
                String mapSettingSize = preferences.loadStringPreferences("offline_map_file_size_v2");

                if (!mapSettingSize.equals("")) {
                    String[] mapTypes = {
                            context.getString(R.string.map_settings_type_raster) + " ( " +
                                    String.format("%.2f", Float.valueOf(fileSize) / 1.048576E06F) + " Mb )",
                            context.getString(R.string.map_settings_type_vector) + " ( " +
                                    String.format("%.2f",
                                            Float.parseFloat(mapSettingSize)
                                            / 1.048576E06F) + " Mb ) "};

                    // The checked item is the type minus one, so raster (1) preselects the first
                    // entry.
                    builder.setSingleChoiceItems(mapTypes,
                            mapSettingType - 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // The choice is saved at the moment of the tap, before OK is
                                    // pressed.
                                    Log.d("", "i= " + i);
                                    if (i == 0) {
                                        preferences.saveIntPreferences("map_setting_type_user", 1);
                                    } else if (i == 1) {
                                        preferences.saveIntPreferences("map_setting_type_user", 2);
                                    }
                                }
                            });

                    builder.setPositiveButton(getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    // The view switches only when the saved choice differs from
                                    // the type this fragment started with: started as 1, vector
                                    // picked, saved 2, so switchMapView runs.
                                    if (preferences.loadIntPreferences("map_setting_type_user") != 0) {
                                        // Тип карты изменён
                                        if (mapSettingType != preferences.loadIntPreferences("map_setting_type_user")) {
                                            activity.easyTracker.send(MapBuilder.createEvent("map", "raster", "change map type", null).build());
                                            activity.switchMapView();
                                        }
                                    }
                                }
                            });
                    builder.show();
                }
            }
        });


        // Местоположение пользователя
        LinearLayout myPositionButton = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_my_position_frame);

        myPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centers on the last fix; with no overlay or no fix yet, a toast says the
                // position was not found.
                if (myLocationOverlay != null && myLocationOverlay.getMyLocation() != null) {
                    mapView.getController().setCenter(myLocationOverlay.getMyLocation());
                } else {
                    // Сказать что местоположение не найдено
                    Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });


        buyWindow = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_buy_window);
        // buyWindow must be looked up first, and setupMap later reads its visibility to decide
        // about the download toolbar.
        updateOfflineButtons();


        buyButton = (Button) rootView.findViewById(R.id.map_osm_fragment_raster_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is handled by the activity's billing helper.
                activity.billingHelper.startPurchase();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_raster_progressbar);
        progressValue = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_progress_value);

        downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_raster_download);

        ColorsManager colorsManager = new ColorsManager(context);
        downloadButton.setBackgroundColor(colorsManager.getTitleColor());

        // updateDownloadState needs downloadButton, progressBar and progressValue, which are all
        // set above; setupMap then builds the first map view.
        updateDownloadState();
        setupMap();

        // A download that was under way when the fragment was last destroyed gets its receiver
        // again, unless its map has come meanwhile (setupMap shows it then).
        if (downloadReceiver != null) {
            downloadReceiver = null;
            if (new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName).length() < fileSize) {
                registerDownloadReceiver();
            }
        }
   }

    /**
     * Needs preferences and buyWindow already set; onActivityCreated calls it right after finding
     * the window.
     */
    public void updateOfflineButtons() {
        int offlineMapAccess = preferences.loadIntPreferences("offline_map_access");
        String offlineMapIsPaid = preferences.loadStringPreferences("is_offline_map_paid");

        if (offlineMapAccess != 1) {
            if (offlineMapIsPaid.equals("0")) {
                buyWindow.setVisibility(View.GONE);
            } else {
                buyWindow.setVisibility(View.GONE);
            }
        } else {
            buyWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Очистка памяти карты.
     */
    @Override
    public void onDestroy() {
        // Clearing the tile cache and overlays frees the map's memory; the nulled fields make
        // later null checks skip map work.
        super.onDestroy();
        Log.d("MapOsmDroidFragment", "onDestroy");
        if (mapView != null) {
            mapView.getTileProvider().clearTileCache();
            mapView.getOverlays().clear();
        }
        mapView = null;
        mapResourceProxy = null;
        myLocationOverlay = null;
        // The field stays set, so that onActivityCreated registers the receiver again.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MapOsmDroidFragment", "onDestroyView");
    }


    /**
     * Center is stored as floats, which keep about seven significant digits; refreshMarkers reads
     * these keys back.
     */
    protected void saveMapState() {
        preferences.saveFloatPreferences("last_latitude", (float) mapView.getMapCenter().getLatitude());
        preferences.saveFloatPreferences("last_longitude", (float) mapView.getMapCenter().getLongitude());
        preferences.saveIntPreferences("last_zoom", mapView.getZoomLevel());

        logger.info("SAVED ZOOM = " + mapView.getZoomLevel());
    }

    @Override
    public void onPause() {
        // Location updates stop while paused; the activity's map controller is stopped and the
        // download helper's downloading flag cleared before the state is saved.
        super.onPause();
        Log.d("MapOsmDroidFragment", "onPause");
        if (this.myLocationOverlay != null) {
            this.myLocationOverlay.disableMyLocation();
        }
        if (activity.mapController != null) {
            activity.mapController.stop();
        }
        downloadHelper.downloading = false;

        // Запоминание состояния карты
        saveMapState();
    }


    /**
     * Загрузить маркеры на карту.
     */
    protected void addMarkersToMap() {
        // Clears every overlay, including any DroidOverlay, so refreshOverlays and refreshMarkers
        // add a new DroidOverlay after calling this.
        Log.d("MapOsmDroidFragment", "addMarkersToMap");
        if (mapView != null) {
            if (activity != null) {
                mapView.getOverlays().clear();
                // the position overlay of setupMap stays under the points
                mapView.getOverlays().add(myLocationOverlay);
                if (activity.mapItems != null) {
                    for (int i = 0; i < activity.mapItems.size(); i++) {
                        final DroidMarker marker = createMarker(activity.mapItems.get(i), false);
                        mapView.getOverlays().add(marker);
                        // With exactly one item its info is opened at once.
                        if (activity.mapItems.size() == 1) {
                            marker.showMarkerInfo(marker, mapView);
                        }
                    }
                }
                mapView.invalidate();
            }
        }
    }

    /**
     * The "delete" state needs the file length to equal fileSize exactly; with fileSize 0 and no
     * file, exists() fails and the button offers a download. The click action is rebound to the
     * current file each time.
     */
    public void updateDownloadState() {

        File mapFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
        Log.d("MapOsmDroidFragment","Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d("MapOsmDroidFragment","Размер файла= " + mapFile.length());
        Log.d("MapOsmDroidFragment","Размер файла на сервере= " + fileSize);

        if (mapFile.exists() && mapFile.length() == fileSize) {
            downloadButton.setType("delete", View.VISIBLE);
            progressBar.setProgress(100);
            progressValue.setText("100%");
        } else {
            downloadButton.setType("startDownload", View.VISIBLE);
            progressBar.setProgress(0);
            progressValue.setText("0%");
        }
        downloadButton.setupClickAction(activity, this, mapFile, activity.easyTracker, false);
    }

    /**
     * Начать загрузку карты.
     */
    public void startDownload() {
        // The receiver is registered before the download is queued, so a quick completion is not
        // missed.
        registerDownloadReceiver();
        downloadHelper.beginDownload(fileSize, offlineMapUrl, mapFileName, DownloadHelper.RASTER_MAP, true);
        // The thread is kept so onResume can tell whether a progress thread is still running.
        progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);

        downloadButton.setType("cancel", View.VISIBLE);
    }

    /**
     * Stops the controller, rebuilds the marker overlays and adds a new DroidOverlay on top of
     * them.
     */
    public void refreshOverlays() {
        if (activity != null) {
            if (activity.mapController != null) {
                activity.mapController.stop();
            }
        }

        clearOverlays();

        addMarkersToMap();

        if (mapView != null) {
            DroidOverlay droidOverlay = new DroidOverlay(context);
            mapView.getOverlays().add(droidOverlay);
        }
    }


    /**
     * Обновление карты.
     */
    protected void refreshMarkers() {
        Log.d("MapOsmDroidFragment", "refreshMarkers");
        if (mapView != null) {
            // Has the activity reload its items before the markers are rebuilt from
            // activity.mapItems.
            activity.getMapItems();
            final double lastLatitude = preferences.loadFloatPreferences("last_latitude");
            final double lastLongitude = preferences.loadFloatPreferences("last_longitude");
            // The saved zoom is restored as it was saved; with nothing saved it reads as 0 and no
            // saved position is restored.
            final int zoom = preferences.loadIntPreferences("last_zoom");

            addMarkersToMap();

            DroidOverlay droidOverlay = new DroidOverlay(context);
            mapView.getOverlays().add(droidOverlay);

            // Zoom and center are applied on the first layout pass, once the view has a size, and
            // the listener then removes itself. A saved coordinate or zoom of exactly 0 counts as
            // nothing saved: with 55.75, 37.62 and zoom 14 saved that view comes back; otherwise
            // the points are shown, or centerMap runs when there are none.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (activity instanceof FavoriteRouteMapActivity && lastLatitude != 0 && lastLongitude != 0 && zoom != 0) {
                        mapView.getController().setZoom(zoom);
                        mapView.getController().setCenter(new GeoPoint(lastLatitude, lastLongitude));
                        removeGlobalLayoutListener(this);
                    } else {
                        if (lastLatitude != 0 && lastLongitude != 0 && zoom != 0) {
                            mapView.getController().setZoom(zoom);
                            mapView.getController().setCenter(new GeoPoint(lastLatitude, lastLongitude));

                        } else if (activity != null && activity.mapItems.size() > 0) {
                            // Показать центр всех точек на карте
                            showAllPoints();
                        } else {
                            centerMap();
                        }
                        removeGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * The point from getItemsCenter carries the zoom level in its altitude. With no items or no
     * map view, centerMap is used where a view exists.
     */
    public void showAllPoints() {
        if (activity.mapItems != null && activity.mapItems.size() > 0 && mapView != null) {
            GeoPoint point = activity.getItemsCenter();
            mapView.getController().setZoom(point.getAltitude());
            mapView.getController().setCenter(point);
        } else {
            if (mapView != null) {
                centerMap();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The activity is asked to show its purchase dialog on every resume.
        activity.showPurchaseDialog();

        if (this.myLocationOverlay != null) {
            this.myLocationOverlay.enableMyLocation();
        }
        refreshMarkers();

        Log.d("MapOsmDroidFragment", "showProgressThread= " + progressThread);

        // A new progress thread starts only when none is alive, so two threads never update the
        // same bar.
        if (progressThread == null || (progressThread != null && !progressThread.isAlive())) {
            progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
        }

        // Runs last so the button and bar match the file on disk after the progress thread has
        // started.
        updateDownloadState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
