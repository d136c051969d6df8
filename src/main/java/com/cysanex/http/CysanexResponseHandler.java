/*
 * Callback contract CysanexRequestHandler uses for response bodies and error messages.
 */
package com.cysanex.http;

import java.util.Map;

public interface CysanexResponseHandler {

	public void onResponseReceived(String response);

	public void onErrorReceived(String error);

	public void onHeaderReceived(Map<String, Object> nameValue);

}
