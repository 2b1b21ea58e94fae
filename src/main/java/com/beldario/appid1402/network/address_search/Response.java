/*
 * Mirrors the top-level Yandex response node, holding a single GeoObjectCollection through a
 * getter and setter.
 */
package com.beldario.appid1402.network.address_search;

public class Response {

    /**
     * The fully qualified type lets the field reuse the class name GeoObjectCollection as its own
     * name.
     */
    private com.beldario.appid1402.network.address_search.GeoObjectCollection GeoObjectCollection;

    public com.beldario.appid1402.network.address_search.GeoObjectCollection getGeoObjectCollection() {
        return GeoObjectCollection;
    }

    public void setGeoObjectCollection(GeoObjectCollection geoObjectCollection) {
        this.GeoObjectCollection = geoObjectCollection;
    }
}
