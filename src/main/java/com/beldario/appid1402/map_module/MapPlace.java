package com.beldario.appid1402.map_module;

/**
 * One row of the start map's search: a category (map id and name), a place (server id), an
 * address or a geocoded point; history rows come from the search history.
 */
public class MapPlace {

	private String mapId;
	private String name;
	private String serverId;
	private String address;
	/**
	 * Latitude and longitude are 0.0 until set, so a fresh MapPlace cannot be told from a point at
	 * 0,0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * This is false unless setHistory(true) was called.
	 */
	private boolean history;

	public MapPlace() {
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}
}
