/*
 * Shows the host map activity's markers as a list, shows a tip when there are none, and lets the
 * user re-sort the list from the options menu. It inflates its layout, hands the list view to the
 * host, and attaches a HeaderScrollListener that slides the host's switcher layout out of the way
 * on scroll. Sorting saves the chosen type under maplist_sort_type. refreshMarkerLists then
 * re-sorts host.mapItems through MapHelper into whichever adapter the host type owns. The host is
 * read throughout, so onAttach must have run, and rootView must exist before updateTip.
 */
package com.beldario.appid1402.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.ColorsManager;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;
import com.beldario.appid1402.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1402.map_module.route.FavoriteRouteAdapter;
import com.beldario.appid1402.map_module.route.RouteMapActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.reflect.Field;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapListViewFragment extends Fragment {
	BaseMapActivity host;
	View rootView;
	TextView noMarkersTip;

	private HeaderScrollListener scrollListener;

	final String tag = "MapListViewFragment";

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Any activity that is not a BaseMapActivity makes this cast throw.
		host = (BaseMapActivity) activity;
	}
	
	public void refreshMarkerLists(){
		// The checks are separate ifs, not else-if, so a host that is an instance of several of
		// these types has each matching adapter updated.
		if (host instanceof AttractionsRouteMapActivity) {
			FavoriteRouteAdapter adapter = ((AttractionsRouteMapActivity)host).routeAdapter;
			// A null adapter is skipped, so nothing is sorted into it until the host has built
			// that adapter.
			if (adapter != null){
				adapter.setMarkers(host.mapListHelper.sortByDistance(
						host.mapDataLoader.getCurrentLocation(),
						host.mapItems));
			}
		}
		if (host instanceof MapActivity) {
			MarkersAdapter adapter = ((MapActivity)host).markersAdapter;
			if (adapter != null){
				adapter.setItems(host.mapListHelper.sortByDistance(
						host.mapDataLoader.getCurrentLocation(),
						host.mapItems));
			}
		}
		if (host instanceof EasyMapActivity) {
			MarkersAdapter adapter = ((EasyMapActivity)host).markersAdapter;
			if (adapter != null){
				adapter.setItems(host.mapListHelper.sortByDistance(
						host.mapDataLoader.getCurrentLocation(),
						host.mapItems));
			}
		}
		// Runs after the adapters are refilled, so they receive the items held before this call.
		host.getMapItems();
	}
	
	public void hideNoMarkersTip() {
		if (noMarkersTip != null){
			noMarkersTip.setVisibility(View.GONE);
		}
	}
	
	public void updateTip (){
		// Looked up from rootView, so this needs onCreateView to have run first.
		LinearLayout tip = (LinearLayout) rootView.findViewById(R.id.map_listview_tip_layout);
		Button button = (Button) rootView.findViewById(R.id.map_listview_add_button);
		// The tip shows for a null list as well as an empty one.
		if ((host.mapItems == null) || (host.mapItems.size() <= 0)){
			tip.setVisibility(View.VISIBLE);
			// Only route map hosts get the add button, tinted with the title colour and wired to
			// addRoutePoints on that activity.
			if (host instanceof RouteMapActivity) {
				ColorsManager colorsManager = new ColorsManager(host);
				button.setBackgroundColor(colorsManager.getTitleColor());
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						((RouteMapActivity)host).addRoutePoints();
										
					}
				});
				String locale = Locale.getDefault().getLanguage();
				// The tip text is replaced only when the default language is Russian; for other
				// languages the text from the layout stays.
				if (locale.equals("ru")){
					noMarkersTip.setText("\u0417\u0434\u0435\u0441\u044c \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u044f\u0442\u044c \u0442\u043e\u0447\u043a\u0438 \u043a \u0412\u0430\u0448\u0435\u043c\u0443 \u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0443 \u0438 \u0432\u044b\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u043e\u0440\u044f\u0434\u043e\u043a \u0438\u0445 \u043e\u0431\u0445\u043e\u0434\u0430. \u0422\u043e\u0447\u043a\u0438 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u044b \u0438\u0437 \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0430 \u0434\u043e\u0441\u0442\u043e\u043f\u0440\u0438\u043c\u0435\u0447\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u0435\u0439 \u0438\u043b\u0438 \u0438\u0437 \u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0433\u043e. \u0415\u0441\u043b\u0438 \u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0441\u0432\u043e\u044e \u0442\u043e\u0447\u043a\u0443 (\u043d\u0430\u043f\u0440\u0438\u043c\u0435\u0440 \u043f\u043e \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u0430\u043c), \u0441\u043d\u0430\u0447\u0430\u043b\u0430 \u0434\u043e\u0431\u0430\u0432\u044c\u0442\u0435 \u0435\u0435 \u0432 \u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435. \u0427\u0442\u043e\u0431\u044b \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u0443\u044e \u0442\u043e\u0447\u043a\u0443, \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u0435 \u0434\u043b\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0435 \u043d\u0430\u0436\u0430\u0442\u0438\u0435.");
				}
			}
		} else {
			tip.setVisibility(View.GONE);
		}		
	}

	@Override
	public void onDetach(){
        super.onDetach();

        // reset the private child fragment manager so a reattached fragment gets a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown unchecked rather than ignored, so
            // detaching fails loudly.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		setHasOptionsMenu(true);
		
		// Inflate the layout for this fragment
		if (rootView != null) {
			// An earlier root view is first removed from its parent, since a fresh one replaces it
			// below.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);			
		}
		rootView = inflater.inflate(R.layout.map_listview, container, false);
		noMarkersTip = (TextView) rootView.findViewById(R.id.map_listView_no_user_markers_tip);

		// The host keeps this list view, and the scroll listener moves host.switcherLayout, whose
		// layout params must be RelativeLayout.LayoutParams for the slide code.
		host.listView = (ListView) rootView.findViewById(R.id.map_listView);
		scrollListener = new HeaderScrollListener(host.switcherLayout);
		host.listView.setOnScrollListener(scrollListener);
		
		host.setupMapView(host.mapDataLoader.getCurrentLocation(), null, null);
		// Runs on every view creation, so the tip reflects host.mapItems at that moment.
		updateTip();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.map_favorite_list_action_bar_sort_by_distance:
			// Saves 0 under the same key MapHelper.sortByDistance reads, before
			// refreshMarkerLists, so the re-sort sees the new type.
			host.myPreferencesManager.saveIntPreferences(
					"maplist_sort_type",
					0);
			host.easyTracker.send(MapBuilder.createEvent("map list",
					"sort", "sort by distance", null).build());
			res = true;
			refreshMarkerLists();
			break;
		case R.id.map_favorite_list_action_bar_sort_by_name:
			// Value 1 selects the name sort; as above, it is saved before refreshing.
			host.myPreferencesManager.saveIntPreferences(
					"maplist_sort_type",
					1);
			host.easyTracker.send(MapBuilder.createEvent("map list",
					"sort", "sort by name", null).build());
			res = true;
			refreshMarkerLists();
			break;
		default:
			// Other items go to the default handling, whose result is returned.
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Puts the header back at margin 0 when the fragment pauses; scrollListener is set in
		// onCreateView, so this relies on the view having been created.
		scrollListener.resetMargin();
	}
}
