/*
 * Shows the landing page layout and its options menu. It implements the CysanexResponseHandler
 * callbacks for responses, headers and errors, but all three bodies are empty, so anything passed
 * to them is ignored.
 */
package com.cysanex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.cysanex.http.CysanexResponseHandler;

import java.util.Map;

public class LandingPageActivityView extends Activity implements CysanexResponseHandler  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_landing_page_activity_view);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.landing_page_activity_view, menu);

	    return true;

	}
	@Override
	public void onResponseReceived(String responses) {
	}
	@Override
	public void onHeaderReceived(Map<String, Object> responseHeaders) {
	}
	@Override
	public void onErrorReceived(String error) {
	}

}
