/*
 * Builds query-string URLs from a parameter map, sends them as HTTP POSTs with Apache
 * DefaultHttpClient, and stores the response bodies as text files under the folder from
 * GetTouchbaseFolderPath. Results reach the caller either through the CysanexResponseHandler given
 * to the constructor or as return values, depending on the method. The set of company ids is read
 * from the "companylists" preference once, at construction. The detail request then adds to that
 * set and writes it back. Every send method overwrites the shared StrUrl field and blocks the
 * calling thread on network and file I/O.
 */
package com.cysanex.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.cysanex.constants.TouchbaseConstants;
import com.cysanex.util.GetTouchbaseFolderPath;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CysanexRequestHandler {

	String strVersionNo;

	Handler mHandler;
	Map<String, Object> headerValues = new HashMap<String, Object>();
	String[] responseValues = null;
	/**
	 * Boundary string that RequestField appends after each form part, preceded by twoHypen.
	 */
	String boundary = "*****++++++************++++++++++++";
	String newLine = "\r\n";
	String twoHypen = "--";
	String deviceId = null;
	String deviceName = null;
	String androidId = null;
	Context context = null;
	String url = null;
	String requestPage = null;
	String flag = null;
	int retVal = 0;
	String response = null;
	/**
	 * Holds the URL built by the most recent send call; each method reassigns it before posting.
	 */
	String StrUrl = null;
	CysanexResponseHandler responseListener = null;
	SharedPreferences appSharedPrefence;
	/**
	 * Ids of companies whose asset file has been saved; sendWhiteLabelCompanyGetDetailsRequet adds
	 * to it and writes the whole set back under "companylists".
	 */
	Set<String> stringSet;

	// Constructor
	public CysanexRequestHandler(
			CysanexResponseHandler responseHandler,
			Context context) {
		
		responseListener = responseHandler;
		this.context = context;
		// TouchbaseConstants.touchbasePreference must already be set, or the next line throws
		// NullPointerException.
		appSharedPrefence = TouchbaseConstants.touchbasePreference;
		// An empty set is returned when the key has never been saved.
		stringSet = appSharedPrefence.getStringSet("companylists", new HashSet<String>());
	}

	// Requests the updated company list; the list is stored on the device.
	public void sendWhileLabelCompanyListUpdateRequest(
			Map<String, Object> requestParamVals) {

		// Each get(...).toString() throws NullPointerException for a missing key; this runs before
		// the try, so the exception reaches the caller rather than onErrorReceived.
		String strServerUrl = requestParamVals.get("serverurl").toString();
		
		String strRequestPage = requestParamVals.get("requestpage").toString();
		String strFlag = requestParamVals.get("flag").toString();
		String strDeviceId = requestParamVals.get("deviceid").toString();
		String strAppVersion = requestParamVals.get("version").toString();
		String strDeviceType = "Android";
		String strApplication = "paris show";

		// Only spaces are escaped, as %20; characters such as '&' or '#' pass through unchanged.
		// For example, flag "a b" yields "?flag=a%20b&associated_device_id=...".
		StrUrl = strServerUrl.replace(" ", "%20")
				+ strRequestPage.replace(" ", "%20") + "?flag="
				+ strFlag.replace(" ", "%20") + "&associated_device_id="
				+ strDeviceId.replace(" ", "%20") + "&version_no="
				+ strAppVersion.replace(" ", "%20") + "&device_type="
				+ strDeviceType.replace(" ", "%20") + "&application="
				+ strApplication.replace(" ", "%20");
		try {
			// Create object for HttpResponseClient
			DefaultHttpClient connection = new DefaultHttpClient();
			// No connection timeout is set here, so the client's default applies, unlike the other
			// senders, which use 5000 ms.
			HttpPost post = new HttpPost(StrUrl);
			HttpResponse response = connection.execute(post);
			// Handle the response
			BasicResponseHandler handler = new BasicResponseHandler();
			String handledResponse;

			if (response != null) {

				// BasicResponseHandler throws HttpResponseException for status codes of 300 and
				// above, so these end in the generic catch as "Error :...".
				handledResponse = handler.handleResponse(response);

				// companylist.txt is shared with getListOfCompaniesRequest; whichever runs last
				// leaves its body in the file.
				File fileobj = new File(GetTouchbaseFolderPath
						.getFolderPath(context)
						+ "/companylist.txt");

				if (!fileobj.exists()) {
					try {

						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();
					} catch (Exception e) {
					}
				} else {
					try {

						// The old file is removed and recreated so that it holds only the new
						// body; write errors are swallowed.
						fileobj.delete();
						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();
					} catch (Exception e) {
					}
				}
				// The listener gets the body even when saving it failed.
				responseListener.onResponseReceived(handledResponse);
			} else {
				// Server Error
				responseListener.onErrorReceived("Failed");
			}
		} catch (ConnectTimeoutException ce) {
			// A connect timeout starts the update service instead of notifying the listener, so
			// the listener receives no callback in this case.
			try {
				context.startService(TouchbaseConstants.updateServiceIntent);
			} catch (Exception e) {

			}
		} catch (Exception e) {
			// Covers HTTP error statuses, I/O failures and unreadable bodies.
			responseListener.onErrorReceived("Error :" + e.toString());
		}
	}

	/**
	 * Returns the response body, "" when execute yields null, or "error" after any exception. The
	 * body is saved as companyassets.txt under <companytype>/<companyId>.
	 */
	public String sendWhiteLabelCompanyGetDetailsRequet(
			Map<String, Object> requestParamVals) {
		String returnStringResponse = "";
		String strServerUrl = requestParamVals.get("serverurl").toString();
		
		String strRequestPage = requestParamVals.get("requestpage").toString();
		String strCompanyId = requestParamVals.get("companyId").toString();
		String strCompanyType = requestParamVals.get("companytype").toString();
		// The company id is sent as the deviceid parameter; companytype is used only in the file
		// path.
		StrUrl = strServerUrl.replace(" ", "%20")
				+ strRequestPage.replace(" ", "%20") + "?deviceid="
				+ strCompanyId.replace(" ", "%20");
		try {

			DefaultHttpClient connection = new DefaultHttpClient();
			HttpParams params = new BasicHttpParams();
			// A failure to connect within 5000 ms surfaces as an exception and makes the method
			// return "error".
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpPost post = new HttpPost(StrUrl);
			post.setParams(params);
			HttpResponse response = connection.execute(post);
			// Handle the response
			BasicResponseHandler handler = new BasicResponseHandler();
			String handledResponse;

			if (response != null) {
				handledResponse = handler.handleResponse(response);

				// Write response to File
				File fileobj = new File(GetTouchbaseFolderPath
						.getFolderPath(context)
						+ "/"
						+ strCompanyType
						+ "/"
						+ strCompanyId
						+ "/companyassets.txt");
				if (!fileobj.exists()) {
					try {

						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();

						SharedPreferences.Editor editor = appSharedPrefence.edit();
						// The set is rewritten only for a new id, so fetching the same company
						// again leaves the preference untouched.
						if (!stringSet.contains(strCompanyId)) {
							stringSet.add(strCompanyId);
							editor.remove("companylists");
							editor.commit();
							editor.putStringSet("companylists", stringSet);
							editor.commit();
						}
					} catch (Exception e) {
					}
				} else {
					try {

						fileobj.delete();
						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();

						SharedPreferences.Editor editor = appSharedPrefence.edit();
						if (!stringSet.contains(strCompanyId)) {
							stringSet.add(strCompanyId);
							editor.remove("companylists");
							editor.commit();
							editor.putStringSet("companylists", stringSet);
							editor.commit();
						}
					} catch (Exception e) {
					}
				}
				// Returned even if the file or preference write failed, because those errors are
				// swallowed above.
				returnStringResponse = handledResponse;
			} else {
				// Server Error
				responseListener.onErrorReceived("Failed");
				return returnStringResponse;
			}
		} catch (Exception e) {
			responseListener.onErrorReceived("Error :" + e.toString());
			// The "error" sentinel lets callers tell an exception apart from the "" returned for a
			// null response.
			return "error";
		}
		return returnStringResponse;
	}

	/**
	 * Builds one multipart form-data part: the Content-Disposition header, a blank line, the
	 * value, CRLF, then "--" and the boundary. For name "a" and value "1" it yields
	 * Content-Disposition: form-data; name="a", CRLF CRLF, 1, CRLF, then "--*****++++++...".
	 */
	protected String RequestField(String name, String value) {
		String U2coreHttpField = "";

		U2coreHttpField += "Content-Disposition: form-data; name=\"" + name
				+ "\"";
		U2coreHttpField += newLine;
		U2coreHttpField += newLine;
		U2coreHttpField += value;
		U2coreHttpField += newLine;
		U2coreHttpField += twoHypen;
		U2coreHttpField += boundary;

		return U2coreHttpField;
	}

	/**
	 * Passes the JSON text of the "response" array to the listener. Malformed JSON or a missing
	 * key is swallowed, so no callback fires at all.
	 */
	public void parseFeaturList(String resultString, Context context) {
		String responseData;
		try {

			JSONObject object = new JSONObject(resultString);
			JSONArray array = object.getJSONArray("response");
			responseData = array.toString();
			responseListener.onResponseReceived(responseData);
		} catch (Exception e) {
		}

	}

	/**
	 * Reports a company update to the server. A successful body is only logged, never passed to
	 * the listener; only exceptions reach onErrorReceived.
	 */
	public void sendCompanyUpdatedNotifier(Map<String, Object> requestParamVals) {
		String strServerUrl = requestParamVals.get("serverurl").toString();

		String strRequestPage = requestParamVals.get("requestpage").toString();
		String strFlag = requestParamVals.get("flag").toString();
		String strCompanyId = requestParamVals.get("companyid").toString();
		String strDeviceId = requestParamVals.get("associated_deviceid")
				.toString();
		String strUpdatedDateTime = requestParamVals.get("updateddatetime")
				.toString();

		// companyid is sent as device_id and associated_deviceid as associated_device_id; spaces
		// in updateddatetime become %20.
		StrUrl = strServerUrl.replace(" ", "%20")
				+ strRequestPage.replace(" ", "%20") + "?flag="
				+ strFlag.replace(" ", "%20") + "&associated_device_id="
				+ strDeviceId.replace(" ", "%20") + "&device_id="
				+ strCompanyId.replace(" ", "%20") + "&updated_datetime="
				+ strUpdatedDateTime.replace(" ", "%20");
		Log.d("CysaNex", "Request Url : " + StrUrl);
		try {

			DefaultHttpClient connection = new DefaultHttpClient();
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpPost post = new HttpPost(StrUrl);
			post.setParams(params);
			HttpResponse response = connection.execute(post);
			// Handle the response
			BasicResponseHandler handler = new BasicResponseHandler();
			String handledResponse;

			// A 2xx body is just logged; an error status throws inside handleResponse and is
			// reported below.
			if (response != null) {

				handledResponse = handler.handleResponse(response);
				Log.d("Testing", "Update REsponse" + handledResponse);

			}
		} catch (Exception e) {
			Log.d("Testing", "Company After UPdate Error : " + e.toString());
			responseListener.onErrorReceived("Error :" + e.toString());
		}
	}

	/**
	 * Builds the same URL as sendWhileLabelCompanyListUpdateRequest, but with a 5000 ms connect
	 * timeout. It returns the body instead of calling onResponseReceived, and returns null on
	 * failure after notifying the listener.
	 */
	public String getListOfCompaniesRequest(
			Map<String, Object> requestParamVals) {
		String returnResponseValue = null;
		String strServerUrl = requestParamVals.get("serverurl").toString();
		
		String strRequestPage = requestParamVals.get("requestpage").toString();
		String strFlag = requestParamVals.get("flag").toString();
		String strDeviceId = requestParamVals.get("deviceid").toString();
		String strAppVersion = requestParamVals.get("version").toString();
		String strDeviceType = "Android";
		String strApplication = "paris show";

		StrUrl = strServerUrl.replace(" ", "%20")
				+ strRequestPage.replace(" ", "%20") + "?flag="
				+ strFlag.replace(" ", "%20") + "&associated_device_id="
				+ strDeviceId.replace(" ", "%20") + "&version_no="
				+ strAppVersion.replace(" ", "%20") + "&device_type="
				+ strDeviceType.replace(" ", "%20") + "&application="
				+ strApplication.replace(" ", "%20");
		try {
			// Create object for HttpResponseClient
			DefaultHttpClient connection = new DefaultHttpClient();
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpPost post = new HttpPost(StrUrl);
			post.setParams(params);
			HttpResponse response = connection.execute(post);
			// Handle the response
			BasicResponseHandler handler = new BasicResponseHandler();
			String handledResponse;

			if (response != null) {

				handledResponse = handler.handleResponse(response);

				File fileobj = new File(GetTouchbaseFolderPath
						.getFolderPath(context)
						+ "/companylist.txt");

				if (!fileobj.exists()) {
					try {

						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();
					} catch (Exception e) {
					}
				} else {
					try {

						fileobj.delete();
						fileobj.createNewFile();
						FileWriter filewriter = new FileWriter(fileobj);
						filewriter.append(handledResponse);
						filewriter.flush();
						filewriter.close();
					} catch (Exception e) {
					}
				}
				// Returned even if caching to companylist.txt failed, because those write errors
				// are swallowed.
				returnResponseValue = handledResponse;
			} else {
				// Server Error
				responseListener.onErrorReceived("Failed");
				return returnResponseValue;

			}
		} catch (Exception e) {
			responseListener.onErrorReceived("Error :" + e.toString());
			return returnResponseValue;
		}

		return returnResponseValue;
	}
}
