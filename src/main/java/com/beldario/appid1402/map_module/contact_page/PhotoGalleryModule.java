/*
 * Finds the server id of the place on the current page, stores it on the activity as photoServerId
 * and opens a picture chooser. The activity's result handler for request 799 then copies and
 * uploads the picked picture. When setMarkerParams has supplied downloaded details, their "id" is
 * used.
 */
package com.beldario.appid1402.map_module.contact_page;

import android.content.Intent;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1402.R;

import org.json.simple.JSONObject;

/**
 * Adds a photo to the gallery of a place: lets the user pick a picture, which the contact page
 * uploads (request 799).
 */
public class PhotoGalleryModule extends AppiaModule {

    Object markerDetails;

    public PhotoGalleryModule(ContactPageActivity activity) {
        super(activity);
    }

    public void setMarkerParams(Object markerDetails) {
        this.markerDetails = markerDetails;
    }

    @Override
    public void activate() {
        ContactPageActivity page = (ContactPageActivity) activity;
        String serverId = null;
        // The details' "id" comes first. Without details, the id falls back to the "server_id" of
        // the point on the page the pager shows.
        if (markerDetails instanceof JSONObject && ((JSONObject) markerDetails).get("id") != null) {
            serverId = ((JSONObject) markerDetails).get("id").toString();
        } else if (page.markers != null && page.markers.length > 0) {
            serverId = page.markers[page.viewPager.getCurrentItem()].properties.get("server_id");
        }
        if (serverId == null || serverId.equals("")) {
            Toast.makeText(activity, activity.getString(R.string.photo_upload_unavailable),
                    Toast.LENGTH_LONG).show();
            return;
        }
        EasyTracker.getInstance(activity).send(
                MapBuilder.createEvent("contact page", "photo", "add photo press", null).build());
        // Set before the chooser starts, because onActivityResult reads and clears it; without a
        // server id there, the picked picture is not uploaded.
        page.photoServerId = serverId;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        page.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
    }
}
