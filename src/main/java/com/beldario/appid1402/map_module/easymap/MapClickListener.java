/*
 * Binds one result's name, address, server id, map id and coordinates to a view click. Tapping the
 * view passes those values, all stored as strings and fixed at construction, to loader.openItem.
 */
package com.beldario.appid1402.map_module.easymap;

import android.view.View;

class MapClickListener implements View.OnClickListener {

    final EasyMapLoader loader;
    final String name;
    final String address;
    final String serverId;
    final String mapId;
    final String latitude;
    final String longitude;

    MapClickListener(EasyMapLoader loader, String name, String address, String serverId, String mapId, String latitude, String longitude) {
        this.loader = loader;
        this.name = name;
        this.address = address;
        this.serverId = serverId;
        this.mapId = mapId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View v) {
        loader.openItem(name, address, serverId, mapId, latitude, longitude);
    }

}
