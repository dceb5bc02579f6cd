/*
 * Builds flat string maps describing a publishing component and its session, and POSTs them as
 * form-encoded bodies to a logging service. Each report starts from a generic map of widget,
 * session and stream identifiers; client-event reports add an action and an optional packed
 * payload, while QoS reports add media server, uptime and SDK version. The base URL can be
 * overridden with the system property opentok.logging.url. The send methods catch I/O failures and
 * log them, so reporting errors never reach the caller.
 */
package com.opentok.clientevents;

import com.opentok.client.DeviceInfo;
import com.opentok.impl.SessionImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLogger {

	/**
	 * Source of the fields every report reads; getStreamId may return null, which leaves the
	 * stream keys out.
	 */
	public interface Reportable {
		SessionImpl getSessionImpl();
		long getUptimeMillis();
		String getWidgetType();
		String getInstanceId();
		String getStreamId();
		String getMediaHostname();
	}
	
	private static final String BASE_URL = "https://logging-host.example";
	private static Logger logger = LoggerFactory.getLogger("opentok-clientlogging");

	/**
	 * Posts to the QoS path; a non-200 reply is logged as a warning and an IOException is logged
	 * as an error, and nothing is thrown.
	 */
	public static void sendQoS(Map<String, String> reportData) {
		try {
			if (!sendClientPayload(reportData, "/prod/logging/ClientQos")) {
				logger.warn("server rejected client qos");
			}
			else {
				logger.trace(String.format("sent client qos %s",reportData.toString()));
			}
		}
		catch (IOException e) {
			logger.error("client qos logging failed ", e);
		}
	}
	
	/**
	 * Same flow as sendQoS but against the client-event path.
	 */
	public static void sendClientEvent(Map<String, String> reportData) {
		try {
			if (!sendClientPayload(reportData, "/prod/logging/ClientEvent")) {
				logger.warn("server rejected client event");
			}
			else {
				logger.trace(String.format("sent client event : %s",reportData.toString()));
			}
		}
		catch (IOException e) {
			logger.error("client event logging failed", e);
		}
	}
	
	/**
	 * Every key and value is URL-encoded as UTF-8 and followed by '&', so the body keeps a
	 * trailing '&'. For example, {a="x y"} becomes "a=x+y&". Entries with a null value are left out.
	 */
	private static boolean sendClientPayload(Map<String, String> payload, String path) throws IOException {
		StringBuffer requestBody = new StringBuffer();
		
		for (Map.Entry<String, String> e : payload.entrySet()) {
			if (e.getValue() == null) continue;
			requestBody.append(String.format("%s=%s&", URLEncoder.encode(e.getKey(), "UTF-8"), 
					URLEncoder.encode(e.getValue(), "UTF-8")));
		}

		// The system property opentok.logging.url, when set, replaces BASE_URL, and path is
		// appended to it unchanged.
		URL url = new URL(String.format("%s%s", System.getProperty("opentok.logging.url", BASE_URL), path));
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		httpUrlConnection.setDoOutput(true);
		httpUrlConnection.setRequestMethod("POST");
		httpUrlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		httpUrlConnection.addRequestProperty("Accept-Language", "en");

		// getOutputStream opens the connection itself, so the body is already sent by the time
		// connect is called.
		httpUrlConnection.getOutputStream().write(requestBody.toString().getBytes("UTF-8"));
		httpUrlConnection.connect();

		// success is judged by the status code only
		return (httpUrlConnection.getResponseCode() == 200);
	}
	
	/**
	 * The device fields go in as extra data, so they end up packed into payload_type and payload
	 * rather than as top-level keys.
	 */
	public static Map<String, String> generateComponentLoadedReport(Reportable reportable) {
		HashMap<String, String> report = new HashMap<String, String>();
		
		report.put("appId",DeviceInfo.getApplicationIdentifier());
		report.put("appVersion",DeviceInfo.getApplicationVersion());
		report.put("systemVersion",DeviceInfo.getSystemVersion());
		report.put("systemName",DeviceInfo.getSystemName());
		report.put("deviceModel",DeviceInfo.getDeviceModel());
		report.put("libOpentokVersion",DeviceInfo.getSdkVersion());
		report.put("networkStatus",DeviceInfo.getNetworkStatus());
		report.put("carrierName",DeviceInfo.getCarrierName());
		
		return generateClientEventReport("ComponentLoaded", reportable, report);
	}
	
	public static Map<String, String> generateComponentUnloadedReport(
			Reportable reportable) {
		 // No extra data is passed, so this report carries no payload_type or payload keys.
		 return generateClientEventReport("ComponentUnloaded", reportable, null);
	}
	
	public static Map<String, String> generateQosReport(Reportable reportable) {
		Map<String, String> report = generateGenericReport(reportable);
		
		report.put("media_server_name", reportable.getMediaHostname());
		// Uptime in milliseconds as a decimal string, for example 45000 after 45 seconds of
		// streaming.
		report.put("duration", Long.valueOf(reportable.getUptimeMillis()).toString());
		report.put("version", DeviceInfo.getSdkVersion());
		
		return report;
	}
	
	private static Map<String, String> generateClientEventReport(
			String eventAction, Reportable reportable,
			Map<String, String> extraData) {
		// Keys and values are each joined with a trailing "::", taken from the same entry walk so
		// positions line up; for example {appId=a, appVersion=1} can give payload_type
		// "appId::appVersion::" and payload "a::1::", in HashMap order. A null value is written as
		// "null".
		Map<String, String> report = generateGenericReport(reportable);
		
		report.put("action",eventAction);
		
		if (extraData != null) {
			StringBuffer keys = new StringBuffer();
            StringBuffer values = new StringBuffer();
        	
            for (Map.Entry<String, String> e : extraData.entrySet()) {
            	keys.append(String.format("%s::", e.getKey()));
            	values.append(String.format("%s::", e.getValue()));
            }
            
			report.put("payload_type", keys.toString());
			report.put("payload", values.toString());
			
			return report;
		}
		
		return report;
	}

	/**
	 * Six identifier keys are always written, even when their values are null; sendClientPayload
	 * then drops those entries from the body.
	 */
	private static Map<String, String> generateGenericReport(Reportable reportable) {
		SessionImpl mySession = reportable.getSessionImpl();
		HashMap<String, String> report = new HashMap<String, String>();
		
		report.put("widget_type", reportable.getWidgetType());
		report.put("widget_id", reportable.getInstanceId());
		report.put("guid", mySession.getDeviceId());
		report.put("session_id", mySession.getSessionId());
		report.put("partner_id", mySession.getApiKey());
		report.put("connection_id", mySession.getConnectionId());
		
		// stream_id and stream_type are added only for a component with a stream id.
		if (reportable.getStreamId() != null) {
			report.put("stream_id", reportable.getStreamId());
			report.put("stream_type", "basic");
		}
		
		return report;
	}
}
