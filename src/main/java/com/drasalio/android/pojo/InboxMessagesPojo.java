/*
 * Holds one inbox message as a mutable bean with no logic. It keeps identifiers, text, position
 * and timing as strings, plus a display flag and an optional map bitmap. Each value is read and
 * written through a plain getter and setter, with no checks or conversion.
 */
package com.drasalio.android.pojo;

import android.graphics.Bitmap;

public class InboxMessagesPojo {

	private String MessageId;
	private String VehicleNumber;
	private String PositionAddress;
	private String MessageText;
	/**
	 * Coordinates are stored as text. Nothing here parses or range-checks them.
	 */
	private String Latitude;
	private String Longitude;
	private String MessageDate;
	private String MessageTime;
	/**
	 * This is a separate field from MessageDate and MessageTime, and nothing here keeps the three
	 * consistent.
	 */
	private String MessageSentDateTime;
	/**
	 * Defaults to false until the setter is called.
	 */
	private boolean IsDisplay;
	/**
	 * Stays null until setMapImage is called. It is exposed through the MapImage accessors rather
	 * than under its field name.
	 */
	private Bitmap bmpMap;

	public String getMessageId() {
		return MessageId;
	}

	public void setMessageId(String messageId) {
		this.MessageId = messageId;
	}

	public String getVehicleNumber() {
		return VehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.VehicleNumber = vehicleNumber;
	}

	public String getPositionAddress() {
		return PositionAddress;
	}

	public void setPositionAddress(String positionAddress) {
		this.PositionAddress = positionAddress;
	}

	public String getMessageText() {
		return MessageText;
	}

	public void setMessageText(String messageText) {
		this.MessageText = messageText;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		this.Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		this.Longitude = longitude;
	}

	public String getMessageDate() {
		return MessageDate;
	}

	public void setMessageDate(String messageDate) {
		this.MessageDate = messageDate;
	}

	public String getMessageTime() {
		return MessageTime;
	}

	public void setMessageTime(String messageTime) {
		this.MessageTime = messageTime;
	}
	
	public String getMessageSentDateTime() {
		return MessageSentDateTime;
	}

	public void setMessageSentDateTime(String messageSentDateTime) {
		this.MessageSentDateTime = messageSentDateTime;
	}

	public boolean getIsDisplay() {
		return IsDisplay;
	}

	public void setIsDisplay(boolean isDisplay) {
		this.IsDisplay = isDisplay;
	}

	public Bitmap getMapImage() {
		return bmpMap;
	}

	public void setMapImage(Bitmap bmpMap) {
		this.bmpMap = bmpMap;
	}
}
