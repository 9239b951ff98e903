/*
 * Holds app-wide mutable collections of vehicles, vehicle details and inbox messages as public
 * static fields, each starting empty and shared with any caller.
 */
package com.drasalio.android.utils;

import com.drasalio.android.pojo.InboxMessagesPojo;
import com.drasalio.android.pojo.VehicleInfoPojo;
import com.drasalio.android.pojo.VehicleListPojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Global {
	public static ArrayList<VehicleListPojo> lstVehicles = new ArrayList<VehicleListPojo>();
	public static ArrayList<VehicleInfoPojo> lstVehicleInfo = new ArrayList<VehicleInfoPojo>();
	public static ArrayList<InboxMessagesPojo> lstInboxMessages = new ArrayList<InboxMessagesPojo>();
	/**
	 * LinkedHashMap keeps keys in insertion order, so iterating the message groups follows the
	 * order in which they were first added.
	 */
	public static LinkedHashMap<String, ArrayList<InboxMessagesPojo>> dctInboxMessages = new LinkedHashMap<String, ArrayList<InboxMessagesPojo>>();
}
