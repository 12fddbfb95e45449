/*
 * Boots the app through AppHost and checks that the web view has loaded the bundled start page,
 * that each listed service name resolves to a loaded plugin of exactly the expected class, and
 * that the running Application is an ErrorReporter.
 */
package com.pelrarix.pericoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void periCoachStartsWithEveryPluginRegistered() {
        AppHost host = new AppHost(StartTestSupport.quiet());
        assertEquals("file:///android_asset/www/index.html", host.getWebView().getUrl());
        // Pairs of service name and fully qualified plugin class name.
        String[][] plugins = {
                {"Navigation", "com.pelrarix.pericoach.Navigation"},
                {"CustomDialog", "com.pelrarix.pericoach.CustomDialog"},
                {"ProgressDialog", "com.pelrarix.pericoach.ProgressDialog"},
                {"Connectivity", "com.pelrarix.pericoach.Connectivity"},
                {"DeviceInformation", "com.pelrarix.pericoach.DeviceInformation"},
                {"DeviceCalibration", "com.pelrarix.pericoach.DeviceCalibration"},
                {"Notifications", "com.pelrarix.pericoach.Notifications.Notifications"},
                {"DataSource", "com.pelrarix.pericoach.DataAccess.DataSource"},
        };
        for (String[] plugin : plugins) {
            CordovaPlugin loaded = host.getPluginManager().getPlugin(plugin[0]);
            // The service name is the failure message, so a missing plugin is named in the report.
            assertNotNull(plugin[0], loaded);
            assertEquals(plugin[1], loaded.getClass().getName());
        }
        assertTrue(host.getActivity().getApplication() instanceof ErrorReporter);
        host.close();
    }
}
