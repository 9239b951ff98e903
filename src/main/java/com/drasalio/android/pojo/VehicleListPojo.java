/*
 * Holds one vehicle's fields as strings exactly as they were set, with getters only for the fields
 * that are read; address, altitude, IMEI, UTC and device activity can be set but have no getter
 * here. Nothing is converted or checked, so a number such as speed or latitude stays text, and a
 * field that was never set reads as null.
 */
package com.drasalio.android.pojo;

/**
 * One vehicle of the fleet as the vehicle list reply gives it; every value stays text.
 */
public class VehicleListPojo {

	private String id;
	private String name;
	private String address;
	private String messageCount;
	/**
	 * Kept as text; a reader that needs a number must parse it and deal with empty or malformed
	 * values.
	 */
	private String latitude;
	private String longitude;
	private String altitude;
	private String speed;
	private String heading;
	private String imei;
	private String status;
	private String UTC;
	private String deviceActivity;
	/**
	 * The tests expect this already formatted as day, month name, year and 24-hour time, for
	 * example 14 Mar 2026 14:15.
	 */
	private String lastUpdated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUTC(String UTC) {
		this.UTC = UTC;
	}

	public void setDeviceActivity(String deviceActivity) {
		this.deviceActivity = deviceActivity;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
