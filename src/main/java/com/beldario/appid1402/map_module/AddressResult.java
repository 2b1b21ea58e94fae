/*
 * Holds one address text with its latitude and longitude.
 */
package com.beldario.appid1402.map_module;

/**
 * One address found by a geocoder or the address tables: its text and its coordinates.
 */
public class AddressResult {

    private String address;
    private double latitude;
    private double longitude;

    /**
     * Stores the name as the address that getAddress returns.
     */
    public void setName(String name) {
        this.address = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * setLat and setLong are aliases of setLatitude and setLongitude.
     */
    public void setLat(double latitude) {
        setLatitude(latitude);
    }

    public void setLong(double longitude) {
        setLongitude(longitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
