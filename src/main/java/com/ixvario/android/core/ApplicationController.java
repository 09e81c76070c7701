package com.ixvario.android.core;

import android.app.Application;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvario.android.util.JsonCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the Volley queue, the in-memory reply cache and the floating player's
 * window parameters, and sets up the image loader.
 */
public class ApplicationController extends Application {

	private static ApplicationController sInstance;
	private RequestQueue mRequestQueue;
	private JsonCache jsonCache;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		jsonCache = new JsonCache();
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static synchronized ApplicationController getInstance() {
		return sInstance;
	}

	/** Queues the request under tag, so cancelPendingRequests(tag) can drop it. */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		mRequestQueue.add(req);
	}

	public void cancelPendingRequests(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public JsonCache getJsonCache() {
		return jsonCache;
	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
