/*
 * Base for HTTP requests that run through RequestTask and retry later through RetryTask on a new
 * Timer. Subclasses supply send, onResponse, onError and onComplete. retryCount allows at most
 * maxRetries retries, then hands over to onComplete. When no network is available, it reschedules
 * without counting an attempt.
 */
package com.am.adlib;

import android.content.Context;

import java.util.Timer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public abstract class RetryingRequest {
	/**
	 * Values are milliseconds, except the retry count.
	 */
	private static int retryDelay = 30000,
			maxRetries = 3,
            networkRetryDelay = 60000,
            requestTimeout = 30000;
	protected Context context;
	private int retryCount;

	public RetryingRequest(Context context) {
		this.context = context;
	}

    /**
     * With maxRetries 3, the fourth failure calls onComplete. The count is never reset.
     */
    private void retryWithDelay(int delay) {
        if (retryCount < maxRetries) {
            retryCount++;
            scheduleDelayed(delay);
        } else {
            onComplete();
        }
    }
	
	private void executeGet(String url) {
		try {
			if (!NetworkUtil.isNetworkAvailable(context)) {
                // Offline waits do not increase retryCount, so they repeat for as long as the
                // network stays down.
                scheduleDelayed(networkRetryDelay);
			} else {
				HttpUriRequest request = new HttpGet(url);
				new RequestTask(this).execute(request);
			}
		} catch (Exception e) {
            onError();
		}
	}

	protected abstract void send();
	
	private void retryLater(int delay) {
		retryWithDelay(delay);
	}
	
	private void scheduleDelayed(int delay) {
		new Timer().schedule(new RetryTask(this), delay);
	}
	
	/**
	 * Retries always wait networkRetryDelay, which is 60 s.
	 */
	protected final void retry() {
		retryWithDelay(networkRetryDelay);
	}
	
	protected abstract void onResponse(String response);
	
	protected final void post(String address, StringEntity params) {
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                // Same offline rule as executeGet.
                scheduleDelayed(networkRetryDelay);
            } else {
                HttpPost request = new HttpPost(address);
                request.setEntity(params);
                request.setHeader("Connection", "keep-alive");
                new RequestTask(this).execute(request);
            }
        } catch (Exception exc) {
            onError();
        }
	}

	protected abstract void onError();

	protected abstract void onComplete();
}
