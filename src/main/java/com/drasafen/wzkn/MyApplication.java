/*
 * Keeps the running application in a static field and sets up image loading and the IM SDK once
 * per process, before any screen runs.
 */
package com.drasafen.wzkn;

import android.app.Application;

import com.drasafen.wzkn.utils.RongCloudEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * The manifest's application. Its instance serves as the Context of code that has none, and its
 * start-up readies the image loader and the IM SDK for every screen.
 */
public class MyApplication extends Application {

	private static MyApplication mInstance;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance, which AppUtil and Constant use, works from here on;
		// before onCreate it returns null.
		mInstance = this;
		// displayImage throws until the loader has a configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// RongIM is initialised before RongCloudEvent.init, which registers with it.
		RongIM.init(this);
		// Registers RongCloudEvent's providers and listeners with RongIM.
		RongCloudEvent.init(this);
	}

}
