/*
 * Shows a downloaded Mapsforge vector map with point markers, a location overlay and walking
 * routes calculated offline with GraphHopper. The lifecycle drives it: onAttach keeps the
 * BaseMapActivity, onCreateView inflates the layout, and onActivityCreated reads preferences and
 * builds the MapView and tile cache. onResume then rebuilds the layers, restores the position and
 * redraws saved routes, while onPause saves the position and removes the layers. Routing runs from
 * startRouteCalculation through loadGraph and GraphReadyWaitThread to calculateRouteFromMaps,
 * routeBetween and RouteCalculationTask, ending in handleRouteResult. graphHopper, graphLoading,
 * loadAttempts and routeResponses are shared with those helper classes, and the activity's
 * mapItems supply both markers and route points.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.DbManager;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.helper.DownloadHelper;
import com.beldario.appid1402.helper.Helper;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.helper.TipRightCornerActivity;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1402.map_module.route.RouteMapActivity;
import com.beldario.appid1402.menu.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.osmdroid.util.GeoPoint;

public class OfflineMapFragment extends Fragment {

	final String logTag = "MapOsmForgeFragment";
    View rootView;
    MapView mapView;
    TextView progressValue;
    RelativeLayout mapLayout;
	protected MyLocationOverlay locationOverlay;
	/**
	 * Offline map size in bytes from the "offline_map_file_size_v2" preference; it stays 0 when
	 * the value is missing or does not parse.
	 */
	float offlineMapSize = 0;

	BaseMapActivity activity;
	Context context;
	MyPreferencesManager preferences;
	public DownloadButton downloadButton;
	LinearLayout downloadToolbar;
	Thread progressThread;
	ProgressBar progressBar;
	String offlineMapUrl;
	String mapName;
	Marker selectedMarker;
	Bitmap markerBitmap;
	Bitmap currentPositionBitmap;
	Bitmap selectedBitmap;
	/**
	 * The marker layers added by the last addMarkers call, kept so removeMarkers takes out exactly
	 * these.
	 */
	Collection<Layer> markerLayers;
    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;
    int mapSettingType;
    MarkerIconProvider markerIconProvider;
    HashMap<String, String> selectedPointData;
    Logger logger = Helper.getMyLog(BaseMapActivity.class.getName());
    /**
     * Sum in kilometres of every route segment drawn since the last clearRoutes or onPause.
     */
    double totalDistance;
    protected static org.osmdroid.ResourceProxy resourceProxy;
	GraphHopper graphHopper;
	double startLatitude, startLongitude, endLatitude, endLongitude;
	LinearLayout routingInfo;
	ProgressBar routingLoader;
	ImageView routingDeleteIcon;
	TextView routingSize;
	/**
	 * Number of layers that were present before the markers were added, which is also the index of
	 * the first marker layer.
	 */
	int layerCount;
	boolean stopped = false;
	/**
	 * Polylines drawn for the current routes, which clearRoutes removes from the map.
	 */
	ArrayList<Polyline> routePolylines = new ArrayList<Polyline>();
	/**
	 * Successful route responses, kept across onPause so that showRouteResults can redraw them on
	 * resume; clearRoutes and onDestroyView empty the list.
	 */
	public ArrayList<GHResponse> routeResponses = new ArrayList<GHResponse>();
	/**
	 * True from GraphLoadTask.onPreExecute until its handleResult gives up or succeeds;
	 * isGraphReady treats the graph as unusable for that whole time.
	 */
	boolean graphLoading;
	/**
	 * Number of GraphLoadTask runs for the current load request; GraphLoadTask.handleResult resets
	 * it to 0.
	 */
	int loadAttempts = 0;

	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// An analytics event is sent each time the view is created, including re-creations.
    	activity.easyTracker.send(
	            com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "loads", null).build());
    	
    	setHasOptionsMenu(true);

        // A view kept from an earlier onCreateView is detached from its old parent before a new
        // one is inflated.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        }
			// An InflateException is swallowed. rootView then keeps its earlier value, and the app
			// is restarted only when no view was ever inflated.
			try {
            	rootView = inflater.inflate(R.layout.map_osm_fragment_vector, container, false);
			}
			catch (InflateException e) { 

			}
    	if(rootView == null) {
    		activity.restartApp();
    	}

    	// Показываем подсказку пока пользователь смотрит загруженную карту
    	if(activity instanceof RouteMapActivity) {
    		showRouteTip();
    	}
    	
        return rootView;
    }

    @Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);

	  // The cast means this fragment only works inside a BaseMapActivity; any other activity makes
	  // it throw ClassCastException.
	  this.activity = (BaseMapActivity) activity;
	  markerIconProvider = new MarkerIconProvider(activity);
	}
	
    @Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  		Log.d(logTag, "onActivityCreated");

  		this.context = getActivity();
  		preferences = new MyPreferencesManager(context);
  		offlineMapUrl = preferences.loadStringPreferences("offline_map_url");
  		
  		// Points the stored URL at the v2 archive, for example "city.zip" becomes "city-v2.zip";
  		// every ".zip" in the string is replaced.
  		offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");
  		
  		String offlineMapSizeString = preferences.loadStringPreferences("offline_map_file_size_v2");
  		if(offlineMapSizeString != null && !offlineMapSizeString.equals("")) {
  			try {
  				offlineMapSize = Float.parseFloat(offlineMapSizeString);
  			}
  			catch (NumberFormatException e) {
  				offlineMapSize = 0;
  			}
  		}

  		routingDeleteIcon = (ImageView) rootView.findViewById(R.id.map_osm_fragment_vector_routing_delete_icon);
  		routingLoader = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_vector_routing_loader);
  		
  		TextView sizeText = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_size);
  		// Divides by 1048576 (1024 × 1024) to turn bytes into megabytes, so 5242880 bytes shows
  		// "5.00 Mb"; the number is formatted with the default locale.
  		sizeText.setText(String.format("%.2f", offlineMapSize / 1048576) + " Mb");
  		// Убираем из имени карты .zip
  		mapName = preferences.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
  		
  		TextView licenseText = (TextView) rootView.findViewById(R.id.license_text);
  		licenseText.setMovementMethod(LinkMovementMethod.getInstance());
  		
  		downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_vector_download_toolbar);
		
  		// Определяем настройку
  		
  		mapSettingType = preferences.loadIntPreferences("map_setting_type_user");
  		
  		// Если у пользователя нет установленных, значит проверяем серверные настройки.
  		if(mapSettingType == 0) {
  			if(preferences.loadIntPreferences("map_setting_type_server") == 0) {
  				mapSettingType = 1; 
  			}
  			else {
  				mapSettingType = 2;
  			}
  		}
  		
		progressBar = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_vector_progressbar);
		progressValue = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_progress_value);
		downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_vector_download);
  		ColorsManager colorsManager = new ColorsManager(context);
  		downloadButton.setBackGround(colorsManager.getTitleColor());
  		
		routingInfo = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_vector_routing_info);
		routingInfo.setOnClickListener(new RoutingInfoClickListener(this));
		
		routingSize = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_routing_size);
		
		// initMapView needs rootView and context, which are set above, and resetActivityView needs
		// the activity from onAttach.
		initMapView();
		// На всякий случай сбрасываем вид активности
		resetActivityView();
		

  	}

	@Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(activity instanceof RouteMapActivity)
			inflater.inflate(R.menu.map_guide_calc_route, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
        // Only the calc-route item is handled here, and onCreateOptionsMenu inflates it only for
        // RouteMapActivity; every other item goes to super.
        switch(item.getItemId()) {

            case R.id.map_guide_calc_route:
            	startRouteCalculation();
            	result = true;
            	break;

            default:
            	result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    /**
     * Adds the tile layer, location overlay and markers once the map file for mapName exists and
     * opens. If mapName is empty or the file is missing, that block is skipped and any
     * tileRendererLayer left from an earlier call is used instead.
     */
    void createLayers() {
        Log.d(logTag, "createLayers");

		mapView.setClickable(true);
        File mapFile = getMapFile();
        // Without the empty-name check, getMapFile would point at mobotex/-gh/.map.
        if(!mapName.equals("") && mapFile.exists()) {
            Log.d(logTag, "Файл создан");
            mapView.setVisibility(RelativeLayout.VISIBLE);
            // Showing the map hides the download toolbar; startDownload hides the map again.
            downloadToolbar.setVisibility(RelativeLayout.GONE);
	        // tile renderer layer using internal render theme
	        tileRendererLayer = new OfflineTileLayer(this, tileCache, mapView.getModel().mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE);

	        // only once a layer is associated with a mapView the rendering starts

	        MapDatabase mapDatabase = new MapDatabase();
	        FileOpenResult result = mapDatabase.openFile(mapFile);
	        // the database only checks that the file opens; the layer reads the file itself
	        mapDatabase.closeFile();
	        if(result.isSuccess()) {
		        tileRendererLayer.setMapFile(mapFile);
	        }
	        else {
	        	// A file that fails to open ends the method before any layer is added, so the map
	        	// shows no tiles, overlay or markers.
	        	return;
	        }

        }

        if(tileRendererLayer != null) {
	        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);

	        mapView.getLayerManager().getLayers().add(tileRendererLayer);

			Drawable currentPositionDrawable = getResources().getDrawable(R.drawable.ic_current_position);
			try {
				currentPositionBitmap = AndroidGraphicFactory.convertToBitmap(currentPositionDrawable);

				// Takes a reference so the bitmap stays alive while the overlay draws it;
				// onDestroyView releases it.
				currentPositionBitmap.incrementRefCount();
				locationOverlay = new MyLocationOverlay(context, mapView.getModel().mapViewPosition, currentPositionBitmap);
				locationOverlay.setSnapToLocationEnabled(false);

				mapView.getLayerManager().getLayers().add(locationOverlay);
				if (locationOverlay != null)
					locationOverlay.enableMyLocation(false);
			} catch (IllegalArgumentException e) {
				logger.log(Level.SEVERE, "IllegalArgumentException", e);
			}

			addMarkers();
        }
	}
    
    /**
     * Builds one PointMarker per activity.mapItems entry from its "latitude" and "longitude"
     * strings and an icon from markerIconProvider, then appends them above the existing layers. If
     * a coordinate is missing or malformed, Double.valueOf throws and the exception leaves this
     * method.
     */
    private void addMarkers() {
		if(mapView != null && activity != null) {
			// loadMapItems is called first so that mapItems reflects the current data, for example
			// a point just stored by addUserPoint.
			activity.loadMapItems();
			if(activity.mapItems != null) {
		
				markerLayers = new ArrayList<Layer>();
				HashMap<String, String> currentData;
				for(int i = 0; i < activity.mapItems.size(); i++) {
					currentData = activity.mapItems.get(i);

					double latitude = Double.valueOf(currentData.get("latitude"));
					double longitude = Double.valueOf(currentData.get("longitude"));
			    	LatLong latLong = new LatLong(latitude, longitude);
		
			    	Drawable drawable = markerIconProvider.getMarkerDrawable(currentData);
					Marker marker = createMarker(context, drawable, latLong, currentData);
			    	markerLayers.add(marker);
				}
				
		     	// Если на карте одна точка, то отмечаем её
		     	if(activity.mapItems.size() == 1) {
		     		// Selecting the single point also opens its info panel through showPointInfo.
		     		selectMarker(activity, (Marker) markerLayers.iterator().next(), activity.mapItems.get(0));
		     	}

				Layers allLayers = mapView.getLayerManager().getLayers();
				
				// For example, a tile layer plus a location overlay give 2, so the markers take
				// indices 2 and up.
				layerCount = allLayers.size();
				
				allLayers.addAll(layerCount, markerLayers);
			}
		}
	}
    
	/**
	 * markerBitmap keeps only the bitmap of the most recently created marker. The vertical offset
	 * of minus half the height lifts the icon so its bottom edge sits on the point; a 48 px icon
	 * moves up 24 px.
	 */
	private Marker createMarker(Context context, Drawable drawable, LatLong latLong, HashMap<String, String> pointData) {
		markerBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
	    return new PointMarker(this, latLong, markerBitmap, 0, -markerBitmap.getHeight() / 2, context, pointData);
	}

	// Убираем точки с карты
    private void removeMarkers() {
        if(markerLayers != null && mapView != null) {
        	for(Layer marker : markerLayers) {
        		mapView.getLayerManager().getLayers().remove(marker);
        	}
        }
    }
	
	/**
	 * Uses the map layout and map view of the activity's offlineMapFragment, not this instance's
	 * own fields.
	 */
	private void showPointInfo(Context context, HashMap<String, String> markerData) {
		// Вызываем заготовку главной активности
		((BaseMapActivity) context).setupMapView(markerData, ((BaseMapActivity) context).offlineMapFragment.mapLayout, 
				((BaseMapActivity) context).offlineMapFragment.mapView, null);
	}

	/**
	 * Отображает диалог выбора точки на карте
	 * @param context Контекст основного приложения
	 * @param marker Маркер который выбран
	 */
	final void selectMarker(Context context, Marker marker, HashMap<String, String> pointData) {
		
		showPointInfo(context, pointData);
		Drawable drawable = context.getResources().getDrawable(R.drawable.ic_point_selected);
		// Below Honeycomb the marker keeps its normal icon; only the info panel and the selection
		// fields change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			selectedBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
			// Each selection converts a new bitmap and takes a reference to it. selectedBitmap
			// holds only the latest one, which is the one onDestroyView releases.
			selectedBitmap.incrementRefCount();
			marker.setBitmap(selectedBitmap);
		}
		((BaseMapActivity) context).offlineMapFragment.mapView.getLayerManager().redrawLayers();
		
		// PointMarker.onTap reads these two fields to give the marker back its normal icon.
		selectedMarker = marker;
		selectedPointData = pointData;
	}
	
    private void destroyTileCache() {
        tileCache.destroy();
    }
    
    private File getMapFile() {
        // For mapName "city" this gives <external storage>/mobotex/city-gh/city.map, the same
        // folder GraphLoadTask loads foot graphs from.
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
    }
    
	public void showLoading() {
		// Does nothing while the fragment is not visible, which leaves progressThread unchanged.
		if(isVisible()) {
			progressThread = activity.downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.VECTOR_MAP);
			downloadButton.setType("cancel", 0);
		}
	}
	    
    /**
     * Сохраняет последнее положение карты в настройках приложения.
     */
    protected void saveMapPosition() {
    	Log.d(logTag, "last_latitude ".concat(String.valueOf((float) mapView.getModel().mapViewPosition.getCenter().latitude)));
    	Log.d(logTag, "last_longitude ".concat(String.valueOf((float) mapView.getModel().mapViewPosition.getCenter().longitude)));
    	Log.d(logTag, "last_zoom ".concat(String.valueOf((int) mapView.getModel().mapViewPosition.getZoomLevel())));
    	// The position is stored as floats, which keeps about seven significant digits;
    	// restoreMapPosition treats 0 in any of the three values as no saved position.
    	preferences.saveFloatPreferences("last_latitude", (float) mapView.getModel().mapViewPosition.getCenter().latitude);
    	preferences.saveFloatPreferences("last_longitude", (float) mapView.getModel().mapViewPosition.getCenter().longitude);
    	preferences.saveIntPreferences("last_zoom", (int) mapView.getModel().mapViewPosition.getZoomLevel());
    }

    protected void startDownload() {
		Log.d(logTag, "readyToDownload");
		downloadButton.setType("startDownload", 0);
		progressBar.setProgress(0);
		progressValue.setText("0%");
		// The download goes to the folder that getMapFile later reads the map from.
		File directory = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
		downloadButton.setupClickAction(activity, this, directory, activity.easyTracker, true);
		if(mapView != null)
			mapView.setVisibility(RelativeLayout.GONE);
	}

    /**
     * Восстанавливает последнее положение карты из настроек приложения.
     * Если эти данные отсутствуют, то центрируем по точкам.
     * Если нет координат точки - используем координаты по-умолчанию.
     */
    protected void restoreMapPosition() {

    	double lastLatitude = preferences.loadFloatPreferences("last_latitude");
    	double lastLongitude = preferences.loadFloatPreferences("last_longitude");
    	int lastZoom = preferences.loadIntPreferences("last_zoom");

        // FavoriteRouteMapActivity prefers the saved position over centering on its points, but
        // only when latitude, longitude and zoom are all non-zero.
        if(activity instanceof FavoriteRouteMapActivity) {
        	Log.d(logTag, "Set map center = " + lastLatitude + ", " + lastLongitude);
	    	if(lastLatitude != 0 && lastLongitude != 0 && lastZoom != 0) {
	    		mapView.getModel().mapViewPosition.setCenter(new LatLong(lastLatitude, lastLongitude));
	    		mapView.getModel().mapViewPosition.setZoomLevel((byte) lastZoom);
	    		return;
	    	}

        }
    	
    	// isNeedMapCenter works once: it is cleared here, so later resumes fall back to the saved
    	// position.
    	if(activity.isNeedMapCenter && activity.mapItems != null && activity.mapItems.size() > 0) {
    		activity.isNeedMapCenter = false;
    		centerOnPoints();
    	}
    	else {
	    	// A saved latitude or longitude of exactly 0 counts as no saved position, so a real
	    	// point on the equator or the prime meridian is not restored.
	    	if(lastLatitude != 0 && lastLongitude != 0 && lastZoom != 0) {
	    		mapView.getModel().mapViewPosition.setCenter(new LatLong(lastLatitude, lastLongitude));
	    		mapView.getModel().mapViewPosition.setZoomLevel((byte) lastZoom);
	    	}
	    	else if(activity.mapItems != null && activity.mapItems.size() > 0) {
	        	centerOnPoints();
	    	}
	    	else {
	        	centerOnDefault();
	    	}
    	}
    }
    
    public void centerOnRoute() {
    	// The altitude of the GeoPoint returned by getBoundingCenter is used as the zoom level,
    	// cast to byte.
    	GeoPoint geoPoint = activity.getBoundingCenter(startLatitude, startLongitude, endLatitude, endLongitude);
    	double latitude = geoPoint.getLatitude();
    	double longitude = geoPoint.getLongitude();
		mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
		mapView.getModel().mapViewPosition.setZoomLevel((byte) geoPoint.getAltitude());
	}
    
	public void centerOnPoints() {
		final GeoPoint geoPoint = activity.getItemsCenter();
		if(activity.mapItems == null || activity.mapItems.size() <= 0 || mapView == null) {
    		centerOnDefault();
    	}
    	else {
	    	double latitude = geoPoint.getLatitude();
	    	double longitude = geoPoint.getLongitude();

	    	mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
	        // As in centerOnRoute, the altitude from getItemsCenter serves as the zoom level.
	        mapView.getModel().mapViewPosition.setZoomLevel((byte) geoPoint.getAltitude());
    	}

	}
	
    private double getCenterLongitude() {
    	String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
    	Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);
    	// An empty preference gives 0.0; a non-numeric value makes Double.valueOf throw
    	// NumberFormatException.
    	return centerLongitudeString.equals("") ? 0.0 : Double.valueOf(centerLongitudeString);

    }
    
    private double getCenterLatitude() {
    	String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
    	Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);
    	return centerLatitudeString.equals("") ? 0.0 : Double.valueOf(centerLatitudeString);

    }

	/**
	 * An endpoint outside the stored map border is replaced by the stored map centre, and
	 * isOutside makes RouteCalculationTask show a toast. For example, if the start falls outside,
	 * the route runs from the centre to the end point.
	 */
	public void routeBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		boolean isOutside = false;
		if(!isInsideBorder(startLatitude, startLongitude)) {
			startLatitude = getCenterLatitude();
			startLongitude = getCenterLongitude();
			isOutside = true;
		}
		if(!isInsideBorder(endLatitude, endLongitude)) {
			endLatitude = getCenterLatitude();
			endLongitude = getCenterLongitude();
			isOutside = true;
		}

		// Kept in fields so that centerOnRoute can frame the last routed segment.
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
		this.endLatitude = endLatitude;
		this.endLongitude = endLongitude;
		calculateRoute(startLatitude, startLongitude, endLatitude, endLongitude, isOutside);

	}
	
	public void loadGraph(String transportType) {
		// Each call starts a new task that replaces graphHopper, so calling it once per segment
		// queues several loads.
		new GraphLoadTask(this, transportType).execute();
	}

	private void calculateRoute(double startLatitude, double startLongitude, final double endLatitude,
			final double endLongitude, boolean isOutside) {
		Log.d(logTag, "calculating path ..." + startLatitude + ", " + startLongitude + "," + endLatitude + "," + endLongitude);
		activity.easyTracker.send(
	            com.google.analytics.tracking.android.MapBuilder.createEvent("map", "vector", "start calc route", null).build());

		AsyncTask<Void, Void, GHResponse> task = new RouteCalculationTask(this, startLatitude, startLongitude, endLatitude, endLongitude, isOutside);
		// From Honeycomb on, route tasks run on the thread pool, so several segments can be routed
		// at the same time; older versions use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			task.execute();
		}
	}

	public void showDistance() {
        
        if(activity instanceof RouteMapActivity) {

            TextView distance = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_route_distance);
        	distance.setVisibility(View.VISIBLE);
            String distanceString = ((RouteMapActivity) activity).getRouteDistance();
            // When no distance is available, the view is still made visible and keeps its previous
            // text.
            if(distanceString != null) {
            	distance.setText(distanceString + " km.");
            }
        }
	}
	
	/**
	 * Строит маршрут на основании полученных параметров
	 * @param latitude1 Широта начальной точки
	 * @param longitude1 Долгота начальной точки
	 * @param latitude2 Широта конечной точки
	 * @param longitude2 Долгота конечной точки
	 */
	public void routeAndCenter(double latitude1, double longitude1, double latitude2, double longitude2) {
		
        // Centering happens in RouteCalculationTask, which centers on the end point when routing
        // succeeds.
        clearRoutes();
		activity.runOnUiThread(new ShowRouteResultsRunnable(this));
        
		routeBetween(latitude1, longitude1, latitude2, longitude2);

	}
	
	/**
	 * Reads the border from four preferences; a side that is missing or does not parse counts as
	 * 0. Comparisons are strict, so a point exactly on the border is outside. For example, with
	 * left 30, right 31, bottom 59 and top 60, the point (59.5, 30.5) is inside and longitude 30.0
	 * is outside. If all four are unset, every bound is 0 and no point is inside.
	 */
	private boolean isInsideBorder(double latitude, double longitude) {
		String leftStr = preferences.loadStringPreferences("map_border_left");
		String bottomStr = preferences.loadStringPreferences("map_border_bottom");
		String rightStr = preferences.loadStringPreferences("map_border_right");
		String topStr = preferences.loadStringPreferences("map_border_top");

		double left = 0, bottom = 0, right = 0, top = 0;
		if(leftStr != null && !leftStr.equals("")) {
			try {
				left = Double.parseDouble(leftStr);
			} catch (NumberFormatException e) {
			}
		}
		if(bottomStr != null && !bottomStr.equals("")) {
			try {
				bottom = Double.parseDouble(bottomStr);
			} catch (NumberFormatException e) {
			}
		}
		if(rightStr != null && !rightStr.equals("")) {
			try {
				right = Double.parseDouble(rightStr);
			} catch (NumberFormatException e) {
			}
		}
		if(topStr != null && !topStr.equals("")) {
			try {
				top = Double.parseDouble(topStr);
			} catch (NumberFormatException e) {
			}
		}

		return (left < longitude && longitude < right && latitude > bottom && latitude < top);
	}
	
	/**
	 * Serves both fresh results and the replay of saved responses from showRouteResults.
	 */
	final void handleRouteResult(GHResponse resp) {
		if (!resp.hasErrors()) {
            drawRoute(resp);
			
			// Расстояние в километрах
			totalDistance += resp.getDistance() / 100.0 / 10.0;
			routingSize.setText(String.format("%.2f", totalDistance) + " km");
			
		} else {
			Log.d(logTag, "calc error:" + resp.getErrors());
		}
	}

	private void drawRoute(GHResponse resp) {
		Log.d(logTag, "draw calc");
		Polyline routePolyline = createRoutePolyline(resp);
		// Inserting at size() appends the polyline.
		routePolylines.add(routePolylines.size(), routePolyline);
		mapView.getLayerManager().getLayers().add(routePolyline);
	}
	
	private Polyline createRoutePolyline(GHResponse resp) {
		Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
		paintStroke.setStyle(Style.STROKE);
		// Semi-transparent blue (alpha 200 of 255), 8 px wide.
		paintStroke.setColor(Color.argb(200, 0, 0, 255));
		paintStroke.setStrokeWidth(8);
		
		Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);

		// The points are added in place to the list returned by getLatLongs, so the line is
		// complete without a separate setter.
		List<LatLong> geoPoints = line.getLatLongs();

        PointList tmp = resp.getPoints();
        for (int i = 0; i < resp.getPoints().getSize(); i++) {
        	LatLong tmpLatLong = new LatLong(tmp.getLatitude(i), tmp.getLongitude(i));
            geoPoints.add(tmpLatLong);
        }

        return line;
	}
	
	/**
	 * Строит маршрут между двумя точками, если граф загружен
	 * @param startPointData Данные начальной точки
	 * @param endPointData Данные конечной точки
	 */
	void calculateRouteFromMaps(HashMap<String, String> startPointData, HashMap<String, String> endPointData) {

		// Called from GraphReadyWaitThread, off the UI thread. If the graph is still not ready
		// after the wait, this segment is dropped without notice.
		if(isGraphReady()) {
			
	    	MapHelper mapHelper = new MapHelper();
			Log.d(logTag, "calc start");
	    	double latitude1 = mapHelper.parseLatitude(startPointData);
	    	double longitude1 = mapHelper.parseLongitude(startPointData);
	    	double latitude2 = mapHelper.parseLatitude(endPointData);
	    	double longitude2 = mapHelper.parseLongitude(endPointData);
	    	
			routeBetween(latitude1, longitude1, latitude2, longitude2);
		}

	}
	
	public boolean isGraphReady() {
		// Ready means a GraphHopper object exists and no GraphLoadTask is between onPreExecute and
		// its final handleResult. The log line appears on every false result, including each poll
		// by GraphReadyWaitThread.
		if (graphHopper != null && !graphLoading) {
			return true;
		}
		else {
			Log.d(logTag, "Prepare finished but hopper not ready. This happens when there was an error while loading the files");
		}
		
		return false;
	}
	
	/**
	 * Сохраняет пользовательскую точку с указанными координатами
	 * @param point Координаты точки
	 */
	void addUserPoint(final LatLong point) {
		DbManager db = new UserTable(context);
		ContentValues data = new ContentValues();
		Random random = new Random();
		// A random int, which can be negative, serves as the point's server_id, and showPoint uses
		// it to point the activity at the new row.
		int serverId = random.nextInt();
		data.put("server_id", serverId);
		// The name is the coordinates to four decimals, for example "55.7558, 37.6173" in the
		// default locale.
		data.put("name", String.format("%.4f", point.latitude) + ", " + String.format("%.4f", point.longitude));
		data.put("country", "");
		data.put("city", "");
		data.put("address", "");
		data.put("icon_url", "");
		data.put("latitude", point.latitude);
		data.put("longitude", point.longitude);
		data.put("more_info_url", "");
		data.put("favorite", 0);
		data.put("user_point", 1);
		data.put("description", "");
		
		db.insert(data);

		db.closeDatabase();

		showPoint(serverId);
	}
	
	private void showPoint(int serverId) {
		// reloadMap runs addMarkers, which calls activity.loadMapItems after serverId has been
		// set.
		activity.serverId = String.valueOf(serverId);
		reloadMap();
	}
	
	final void clearRoutes() {
		totalDistance = 0;
		
		// Removes the polylines from the map; mapView is null after onDestroyView, so the guard
		// skips removal then.
		for(int i = 0; i < routePolylines.size(); i++) {
			Polyline polyline = routePolylines.get(i);
			if(polyline != null && mapView != null)
				mapView.getLayerManager().getLayers().remove(polyline);
		}
        if(routingInfo != null) {
        	// Hiding is posted to the UI thread through runOnUiThread.
        	activity.runOnUiThread(new HideRoutingInfoRunnable(this));
        }

        // Once this list is empty, showRouteResults on a later resume has nothing to redraw.
        routeResponses.clear();
		
	}
	
	
    private void showRouteTip() {
    	
    	// isRoutingShow is set whether or not the tip is shown.
    	activity.isRoutingShow = true;
    	MyPreferencesManager prefsManager = new MyPreferencesManager(activity);
		int popupCount = prefsManager.loadIntPreferences("tip_routes_draw_offline");
		// The tip opens only while the "tip_routes_draw_offline" counter is 0; this method never
		// changes that counter.
		if(popupCount == 0) {
			Intent intent = new Intent(activity, TipRightCornerActivity.class);
			intent.putExtra("tip_key", 2);
			startActivity(intent);
		
		}

    }
    
    /**
     * Центрирует карту по координатам по-умолчанию.
     */
    private void centerOnDefault() {
    	
    	Log.d(logTag, "setDefaultCenter");
    	
    	// The zoom comes from the activity's border zoom level, and the centre comes from the
    	// "latitude_center" and "longitude_center" preferences, which become 0,0 when empty.
    	int zoom = activity.getBorderZoomLevel();
    	mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
    	mapView.getModel().mapViewPosition.setCenter(new LatLong(getCenterLatitude(), getCenterLongitude()));
    }

	public void refreshMap() {
		createLayers();
		centerOnDefault();
	}
	
	public void reloadMap() {
        // The selection is cleared first so the info panel of a marker that is about to be removed
        // is closed. The marker layers are then rebuilt from freshly loaded mapItems.
        clearSelection();
        removeMarkers();
        addMarkers();
	}
	
	/**
	 * Сбрасывает вид активности в заготовку (отменяет перенесенные кнопки)
	 */
	final void clearSelection() {
		if(activity != null) {
			activity.hidePointInfo();
			resetActivityView();
		}
	}
	
	/**
	 * Сбрасывает вид активности в заготовку (отменяет перенесенные кнопки)
	 */
	private void resetActivityView() {
		activity.resetControls();
		activity.setTopControlsOffset(0);
		activity.setBottomControlsOffset(0);
		// EasyMapActivity has one more control offset that also has to be reset.
		if(activity instanceof EasyMapActivity)
			((EasyMapActivity) activity).setExtraControlsOffset(0);
	}
    
	/**
	 * Задает настройки отображения карты
	 */
	private void initMapView() {
		// Mapsforge needs the graphic factory before a MapView or any bitmap conversion is
		// created.
		AndroidGraphicFactory.createInstance(activity.getApplication());

		mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_vector_maplayout);
	
		mapView = new MapView(context);
		mapLayout.addView(mapView);

		mapView.getMapScaleBar().setVisible(true);
	    this.mapView.setBuiltInZoomControls(false);
	    this.mapView.getMapZoomControls().setZoomLevelMin((byte) 7);
	    this.mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
	
	    // The tile cache reads the tile size and overdraw factor from mapView's model, so it has
	    // to be created after mapView.
	    createTileCache();
	}

	protected void createTileCache() {
        tileCache = AndroidUtil.createTileCache(context, "mapcache",
        		mapView.getModel().displayModel.getTileSize(), 1f,
        		mapView.getModel().frameBufferModel.getOverdrawFactor());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(logTag, "onDestroyView");

        // Removes the route polylines while mapView still exists.
        clearRoutes();

		// Releases the bitmap references taken in createLayers, createMarker and selectMarker.
		if(currentPositionBitmap != null)
			currentPositionBitmap.decrementRefCount();
		if(markerBitmap != null)
			markerBitmap.decrementRefCount();
		if(selectedBitmap != null)
			selectedBitmap.decrementRefCount();

		// The tile cache is destroyed before the view. Setting mapView to null afterwards makes
		// the guards in addMarkers, removeMarkers, clearRoutes and removeLayers skip their work.
		destroyTileCache();
		mapView.destroy();
		AndroidResourceBitmap.clearResourceBitmaps();
		mapView = null;

        resourceProxy = null;
        
        locationOverlay = null;
        
        routeResponses.clear();
	}

    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart");
		stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "onStop");
        stopped = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
        // Only the panel is hidden; routeResponses is kept so onResume can redraw the routes.
        routingInfo.setVisibility(View.GONE);

    	if (locationOverlay != null)
    		locationOverlay.disableMyLocation();
        // The position is saved before removeLayers tears down the layers.
        saveMapPosition();
        // Every layer, including the tile layer and overlay, is removed and destroyed, so
        // createLayers has to build them again on resume.
        removeLayers();
        clearSelection();
        
        // Zeroed because showRouteResults on resume adds the distance of every saved response
        // again; without this the total would double.
        totalDistance = 0;
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();
        
        activity.showPurchaseDialog();
        // checkOfflineMapState runs before restoreMap builds layers from the map file.
        activity.checkOfflineMapState();
        restoreMap();
        
        // Starts a progress thread only when none is running, so repeated resumes do not stack
        // threads.
        if(progressThread == null || !progressThread.isAlive()) {
        	progressThread = activity.downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.VECTOR_MAP);
        }
        activity.unzipOfflineMap();

    }

	protected void removeLayers() {

		if (locationOverlay != null)
			locationOverlay.disableMyLocation();
		if (mapView != null)
			for (Layer layer : mapView.getLayerManager().getLayers()) {
				mapView.getLayerManager().getLayers().remove(layer);
				layer.onDestroy();
			}
	}
    
    /**
     * Rebuilds the layers, restores the position and then redraws the saved routes on top of the
     * new layers.
     */
    protected void restoreMap() {
        createLayers();
        if (locationOverlay != null)
            locationOverlay.enableMyLocation(false);
        restoreMapPosition();
        showRouteResults();
    }
    
    public void centerOnMyLocation() {
    	// Uses the overlay's last known fix; without one, a toast reports that no position was
    	// found.
    	if(locationOverlay != null && locationOverlay.getLastLocation() != null) {
    		mapView.getModel().mapViewPosition.setCenter(new LatLong(locationOverlay.getLastLocation().getLatitude(),
    				locationOverlay.getLastLocation().getLongitude()));
    	}
    	else {
    		Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
    	}
	}
    
    private void showRouteResults() {
		// For each saved response the panel is switched to its finished state and
		// handleRouteResult redraws the line and adds its distance. With an empty list the panel
		// stays hidden, as onPause left it.
		for (int i = 0; i < routeResponses.size(); i++) {
			routingInfo.setVisibility(View.VISIBLE);
	        routingDeleteIcon.setVisibility(View.VISIBLE);
	        routingLoader.setVisibility(View.GONE);
			handleRouteResult(routeResponses.get(i));
		}
    }

    private void startRouteCalculation() {
		if(activity instanceof RouteMapActivity && activity.mapItems != null) {
			// Earlier routes are cleared and the panel switches to its loading state before the
			// new segments start.
			clearRoutes();

	        routingDeleteIcon.setVisibility(View.GONE);
	        routingLoader.setVisibility(View.VISIBLE);
			routingInfo.setVisibility(View.VISIBLE);

			// Routes consecutive pairs; three items give the segments 0→1 and 1→2, and the last
			// item has no successor. Each pair starts its own graph load and wait thread, so three
			// items start two GraphLoadTasks.
			for(int i = 0; i < activity.mapItems.size(); i++) {
				HashMap<String, String> startPointData = activity.mapItems.get(i);
				HashMap<String, String> endPointData = null;
				if(i + 1 < activity.mapItems.size()) {
					endPointData = activity.mapItems.get(i+1);
				}
				if(startPointData != null && endPointData != null) {
					loadGraph("foot");
					new GraphReadyWaitThread(this, startPointData, endPointData).start();
				}
			}
			
		}
		
	}
    
}
