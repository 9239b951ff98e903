/*
 * Builds SOAP requests by hand and reads one element out of each reply. Each public method names
 * an operation and its parameters in order and hands them to call. The login goes to the fixed
 * login URL; every later operation goes to the TrackingService endpoint on the server name that
 * the login returned. call scans the reply with a namespace-aware pull parser for the element
 * named after the operation plus Result, and returns that element's text. A network failure,
 * unreadable XML or a reply without that element throws.
 */
package com.drasalio.android.utils;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Calls the tracking server's SOAP operations. Each call returns the JSON text that the
 * operation's result element carries; a failed request throws.
 */
public class SoapService {

	/**
	 * Serves both as the namespace of the operation element and as the prefix of the SOAPAction
	 * header, which is this namespace followed by the method name.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

	public String callLogin(String loginId, String password, String gcmId, String imeiNo,
			String mobileNo) throws IOException, XmlPullParserException {
		return call(Constants.LoginServiceUrl, "Login", "loginId", loginId, "password", password,
				"gcmId", gcmId, "imeiNo", imeiNo, "mobileNo", mobileNo);
	}

	public String callCompanyDetails(String sessionId, int appId, String serverName)
			throws IOException, XmlPullParserException {
		return call(serviceUrl(serverName), "GetCompanyDetails", "sessionId", sessionId,
				"appId", String.valueOf(appId));
	}

	public String callVehicleList(String sessionId, int appId, String serverName)
			throws IOException, XmlPullParserException {
		return call(serviceUrl(serverName), "GetVehicleList", "sessionId", sessionId,
				"appId", String.valueOf(appId));
	}

	public String callVehicleListByVehicleId(String vehicleId, String sessionId, int appId,
			String serverName) throws IOException, XmlPullParserException {
		return call(serviceUrl(serverName), "GetVehicleListByVehicleId", "vehicleId", vehicleId,
				"sessionId", sessionId, "appId", String.valueOf(appId));
	}

	public String callVehicleMessageList(String sessionId, int appId, String serverName,
			int vehicleId) throws IOException, XmlPullParserException {
		return call(serviceUrl(serverName), "GetVehicleMessageList", "sessionId", sessionId,
				"appId", String.valueOf(appId), "vehicleId", String.valueOf(vehicleId));
	}

	public String callVehicleInboxMessages(int vehicleId, String serverName)
			throws IOException, XmlPullParserException {
		return call(serviceUrl(serverName), "GetVehicleInboxMessages", "vehicleId",
				String.valueOf(vehicleId));
	}

	/**
	 * Every call after the login goes to the server that the login named.
	 */
	private static String serviceUrl(String serverName) {
		// serverName is placed as it is between the scheme and the path, so a value such as
		// host:8080 also carries a port.
		return "http://" + serverName + "/TrackingService.svc";
	}

	/**
	 * Posts the operation with its parameters, given as name and value pairs, in a SOAP envelope
	 * and returns the text of its Result element. A null value goes as an empty element.
	 */
	private String call(String url, String method, String... params)
			throws IOException, XmlPullParserException {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + " xmlns=\"" + NAMESPACE + "\">");
		// params alternate name and value; an odd count makes params[i + 1] run past the end and
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			// Values are escaped with htmlEncode, so characters such as < and & in a password
			// cannot break the XML; the names are literals passed by this class's own methods.
			String value = params[i + 1] == null ? "" : TextUtils.htmlEncode(params[i + 1]);
			body.append("<" + params[i] + ">" + value + "</" + params[i] + ">");
		}
		body.append("</" + method + "></soap:Body></soap:Envelope>");

		HttpPost request = new HttpPost(url);
		request.setHeader("SOAPAction", "\"" + NAMESPACE + method + "\"");
		request.setEntity(new StringEntity(body.toString(),
				ContentType.create("text/xml", "utf-8")));
		DefaultHttpClient client = new DefaultHttpClient();
		String reply;
		try {
			reply = EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
		} finally {
			// Shutting down the connection manager in finally releases the connection whether the
			// read succeeded or threw; each call makes a new client.
			client.getConnectionManager().shutdown();
		}

		XmlPullParser parser = Xml.newPullParser();
		// With namespaces on, getName returns the local name, so the Result element matches
		// whatever prefix the reply uses.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(reply));
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals(method + "Result")) {
				return parser.nextText();
			}
		}
		throw new IOException("The reply holds no " + method + "Result");
	}
}
