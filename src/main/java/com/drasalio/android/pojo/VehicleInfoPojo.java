package com.drasalio.android.pojo;

/**
 * One record of a vehicle (its name, value and update time) as the vehicle info reply gives it.
 */
public class VehicleInfoPojo {

	private String id;
	private String recordName;
	private String recordValue;
	private String recordTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordValue() {
		return recordValue;
	}

	public void setRecordValue(String recordValue) {
		this.recordValue = recordValue;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
}
