/*
 * Keeps the start and end points of a route, picked through two buttons, and hands them on when a
 * third button is tapped. The constructor wires all three buttons. The start and end buttons open
 * a three-item choice dialog: my location, search or favorite. The route button calls openRouting.
 * The my-location choice fills the coordinates at once, using the stored map centre when the fix
 * lies outside the stored map borders. Search and favorite only start an activity for a result,
 * and the public setters let a point and its label be stored from outside. openRouting then
 * returns the points to a RoutingActivity or draws the route on an EasyMapActivity.
 */
package com.beldario.appid1402.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.map_module.easymap.EasyMapActivity;

import java.math.BigDecimal;

public class RoutingHelper {
    /**
     * Used as the tag of the debug logs and also passed to each MyLocationManager created here.
     */
    final String logTag = "RoutingHelper";
    Context context;
    Button startButton, endButton, routeButton;
    /**
     * Holds the last fix read by a my-location choice; each such choice overwrites it, replacing
     * the value given to the constructor.
     */
    Location location;
    /**
     * A coordinate of exactly 0 means "not chosen yet". openRouting refuses to route while a
     * point's latitude or longitude is 0, so a point on the equator or the prime meridian also
     * counts as unset.
     */
    double startLat = 0, startLng = 0, endLat = 0, endLng = 0;
    /**
     * Shared by both choice dialogs, so it holds whichever dialog was shown last; the item
     * handlers dismiss it through this field.
     */
    AlertDialog choiceDialog;
    com.google.analytics.tracking.android.EasyTracker tracker;
    MyPreferencesManager preferences;
    /**
     * Public and read only at the moment the route button is tapped, so a change after
     * construction applies to the next route.
     */
    public boolean byCar;

    public RoutingHelper(Context context, com.google.analytics.tracking.android.EasyTracker tracker, MyPreferencesManager preferences, Location location, boolean byCar, Button startButton, Button endButton, Button routeButton) {
        this.context = context;
        this.tracker = tracker;
        this.startButton = startButton;
        this.endButton = endButton;
        this.preferences = preferences;
        this.location = location;
        this.byCar = byCar;
        this.routeButton = routeButton;

        // The listeners are set only after every field they read has been assigned.
        setStartButtonListener();
        setEndButtonListener();
        setRouteButtonListener();
    }

    /**
     * Rounds via a BigDecimal built from the double's decimal string with half-up rounding; for
     * example 48.123456 with 4 digits gives 48.1235. The float result is what the buttons display.
     */
    private float formatCoordinate(double coordinate, int digitAfterComma) {
        BigDecimal roundedCoordinate = new BigDecimal(Double.toString(coordinate)).setScale(digitAfterComma, BigDecimal.ROUND_HALF_UP);
        return roundedCoordinate.floatValue();
    }

    private void setEndButtonListener() {
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndPointChoice();
            }
        });
    }

    /**
     * Tests the fix against map borders stored as preference strings: longitude against
     * left/right, latitude against bottom/top. The inequalities are strict, so a point exactly on
     * a border is outside. A border that is missing, empty or not a number stays 0. For example,
     * with right missing, right is 0 and any positive longitude fails. A null location counts as
     * outside.
     */
    private boolean isInsideMap(Location location) {
        if (location == null) {
            return false;
        }
        double left = 0, bottom = 0, right = 0, top = 0;
        String leftStr = preferences.loadStringPreferences("map_border_left"), bottomStr = preferences.loadStringPreferences("map_border_bottom"), rightStr = preferences.loadStringPreferences("map_border_right"), topStr = preferences.loadStringPreferences("map_border_top");
        if (leftStr != null && !leftStr.equals("")) {
            try {
                left = Double.parseDouble(leftStr);
            } catch (NumberFormatException e) {
            }
        }
        if (bottomStr != null && !bottomStr.equals("")) {
            try {
                bottom = Double.parseDouble(bottomStr);
            } catch (NumberFormatException e) {
            }
        }
        if (rightStr != null && !rightStr.equals("")) {
            try {
                right = Double.parseDouble(rightStr);
            } catch (NumberFormatException e) {
            }
        }
        if (topStr != null && !topStr.equals("")) {
            try {
                top = Double.parseDouble(topStr);
            } catch (NumberFormatException e) {
            }
        }

        return (left < location.getLongitude() && location.getLongitude() < right && bottom < location.getLatitude() && location.getLatitude() < top);
    }

    private void setStartButtonListener() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartPointChoice();
            }
        });
    }

    private void setRouteButtonListener() {
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRouting();
            }
        });
    }

    /**
     * The start point is checked before the end point, so with both unset only the "from" message
     * appears. With both set, the four coordinates and the routing type go into an Intent, and one
     * analytics event is sent per route.
     */
    final void openRouting() {
        if (startLat != 0 && startLng != 0) {
            if (endLat != 0 && endLng != 0) {
                Intent intent = new Intent();
                intent.putExtra("startLat", startLat);
                intent.putExtra("startLng", startLng);
                intent.putExtra("endLat", endLat);
                intent.putExtra("endLng", endLng);

                String routingType = "";
                if (byCar) {
                    routingType = "car";
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "generate", "car", null).build());
                } else {
                    routingType = "foot";
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "generate", "foot", null).build());
                }
                intent.putExtra("routingType", routingType);

                // The receiver depends on the context's class. A RoutingActivity gets the Intent
                // as its OK result and finishes. An EasyMapActivity draws the route itself and
                // closes its right-hand drawer. For any other context the Intent is built but not
                // delivered.
                if (context instanceof RoutingActivity) {
                    RoutingActivity routing = (RoutingActivity) context;
                    routing.setResult(Activity.RESULT_OK, intent);
                    routing.finish();
                } else if (context instanceof EasyMapActivity) {
                    EasyMapActivity mapActivity = (EasyMapActivity) context;
                    mapActivity.showRoute(routingType, startLat, startLng, endLat, endLng);
                    mapActivity.mDrawer.closeDrawer(Gravity.RIGHT);
                }
            } else {
                // The missing end point is reported in a message whose OK button only closes it;
                // nothing is reset.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("\"" + context.getString(R.string.routing_to) + "\" - " + context.getString(R.string.field_is_required));
                builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("\"" + context.getString(R.string.routing_from) + "\" - " + context.getString(R.string.field_is_required));
            builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Shows the three choices with none preselected (index -1). The position of each string in
     * choiceList picks the branch below: 0 is my location, 1 is search, 2 is favorite.
     */
    final void showStartPointChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String choiceList[] = {context.getString(R.string.routing_my_location), context.getString(R.string.default_search), context.getString(R.string.default_favorite)};
        builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "loads", null).build());
                if (which == 1) { // search
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "by search", null).build());
                    // Search and favorite start an activity for a result with request code 464 and
                    // leave the coordinates unchanged here. The cast requires the context to be an
                    // Activity. The end-point dialog uses 741, so the two requests carry distinct
                    // codes.
                    Intent goToSearch = new Intent(context, SearchActivity.class);
                    goToSearch.putExtra("master_type", "routing");
                    ((Activity) context).startActivityForResult(goToSearch, 464);
                } else if (which == 0) { // my location
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "my location", null).build());
                    // A new MyLocationManager is made on each pick and asked for the last known
                    // fix.
                    location = new MyLocationManager(context, logTag).getLastLocation();
                    if (location != null) {
                        // A fix outside the stored borders is replaced by the stored map centre
                        // and a toast says so. The button then shows the centre, not the real
                        // position.
                        if (!isInsideMap(location)) {
                            startLat = getCenterLatitude();
                            startLng = getCenterLongitude();

                            Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
                        } else {
                            startLat = location.getLatitude();
                            startLng = location.getLongitude();
                        }

                        // The label shows the point rounded to four decimals, for example
                        // "48.1235, 11.5821".
                        startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));
                    } else {
                        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "my location not found", null).build());

                        Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                    }
                } else { // favorite
                    // Reached by every index other than 0 and 1; in this three-item list that is
                    // index 2.
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "start point", "favorite", null).build());
                    Intent addFavorite = new Intent(context, FavoriteListActivity.class);
                    ((Activity) context).startActivityForResult(addFavorite, 464);
                }

                // Single-choice lists do not close on a tap, so the dialog is dismissed here.
                // choiceDialog was assigned when builder.show() returned, before any tap could
                // arrive.
                if (choiceDialog != null) {
                    choiceDialog.dismiss();
                }
            }
        });
        // The shown dialog is kept so the item handler above can dismiss it.
        choiceDialog = builder.show();
    }

    /**
     * Works like showStartPointChoice, but uses request code 741 instead of 464 and fills endLat,
     * endLng and endButton instead of the start fields.
     */
    final void showEndPointChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String choiceList[] = {context.getString(R.string.routing_my_location), context.getString(R.string.default_search), context.getString(R.string.default_favorite)};
        builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "loads", null).build());
                if (which == 1) { // search
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "by search", null).build());
                    Intent goToSearch = new Intent(context, SearchActivity.class);
                    goToSearch.putExtra("master_type", "routing");
                    ((Activity) context).startActivityForResult(goToSearch, 741);
                } else if (which == 0) { // my location
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "my location", null).build());
                    // Overwrites the shared location field, just as the start-point choice does.
                    location = new MyLocationManager(context, logTag).getLastLocation();
                    if (location != null) {
                        if (!isInsideMap(location)) {
                            endLat = getCenterLatitude();
                            endLng = getCenterLongitude();

                            Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
                        } else {
                            endLat = location.getLatitude();
                            endLng = location.getLongitude();
                        }
                        endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));
                    } else {
                        tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "my location not found", null).build());
                        Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                    }
                } else { // favorite
                    tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("routing", "end point", "favorite", null).build());
                    Intent addFavorite = new Intent(context, FavoriteListActivity.class);
                    ((Activity) context).startActivityForResult(addFavorite, 741);
                }
                if (choiceDialog != null) {
                    choiceDialog.dismiss();
                }
            }
        });

        choiceDialog = builder.show();
    }

    /**
     * Reads the map centre stored as a string. An empty string gives 0, which openRouting treats
     * as unset, so an outside fix with no stored centre leaves the point unroutable.
     */
    final double getCenterLatitude() {
        String centerLat = preferences.loadStringPreferences("latitude_center");
        Log.d(logTag, "centerLatitudeString= " + centerLat);
        return !centerLat.equals("") ? Double.valueOf(centerLat) : 0;
    }

    /**
     * Same as getCenterLatitude, for the "longitude_center" entry.
     */
    final double getCenterLongitude() {
        String centerLng = preferences.loadStringPreferences("longitude_center");
        Log.d(logTag, "centerLongitudeString= " + centerLng);
        return (!centerLng.equals("")) ? Double.valueOf(centerLng) : 0;
    }

    /**
     * Stores a point chosen elsewhere without touching the button; setStartText updates the label.
     */
    public void setStartPoint(double lat, double lng) {
        startLat = lat;
        startLng = lng;
    }

    /**
     * Non-empty text is shown as given. Null or empty text falls back to the rounded stored
     * coordinates, so setStartPoint must run first for the fallback to show the new point.
     */
    public void setStartText(String text) {
        if (text != null && !text.equals("")) {
            startButton.setText(text);
        } else {
            startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));
        }
    }

    /**
     * Stores the end point without touching the button; setEndText updates the label.
     */
    public void setEndPoint(double lat, double lng) {
        endLat = lat;
        endLng = lng;
    }

    /**
     * Same fallback as setStartText, using the end coordinates; call setEndPoint first.
     */
    public void setEndText(String text) {
        if (text != null && !text.equals("")) {
            endButton.setText(text);
        } else {
            endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));
        }
    }
}
