package com.pelrarix.pericoach;

import android.app.Application;

/**
 * Only defers to Application.onCreate and adds no setup.
 */
public class ErrorReporter extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
