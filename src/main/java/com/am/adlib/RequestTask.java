package com.am.adlib;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Executes the request off the main thread, then hands the body to onResponse, or calls onError
 * when the request fails or the server does not answer 200.
 */
final class RequestTask extends AsyncTask<HttpUriRequest, Void, String> {
	private RetryingRequest request;

	RequestTask(RetryingRequest request) {
		this.request = request;
	}

	@Override
	protected String doInBackground(HttpUriRequest... requests) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(requests[0]);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (Exception e) {
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (body == null) {
			request.onError();
		} else {
			request.onResponse(body);
		}
	}
}
