/*
 * Application subclass whose startup calls QVGlobalAp.init with itself before the framework's own
 * onCreate runs.
 */
package com.dorlenor.application;

import android.annotation.SuppressLint;
import android.app.Application;

@SuppressLint("DefaultLocale")
public class QVGlobal extends Application {
	private static QVGlobal mInstance;

	@Override
	public void onCreate() {
		QVGlobalAp.init(this);
		super.onCreate();
	}
}
