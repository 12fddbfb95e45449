package com.pelrarix.pericoach;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Starts ACRA before anything else runs. Each crash report, and each report the app asks for, is
 * written to the device log under the tag "CrashReport".
 */
@ReportsCrashes()
public class ErrorReporter extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new ReportSender() {
			@Override
			public void send(Context context, CrashReportData report) {
				Log.e("CrashReport", report.getProperty(ReportField.STACK_TRACE));
				for (CrashReportData.Entry<ReportField, String> field : report.entrySet())
					Log.i("CrashReport", field.getKey() + "=" + field.getValue());
			}
		});
	}
}
