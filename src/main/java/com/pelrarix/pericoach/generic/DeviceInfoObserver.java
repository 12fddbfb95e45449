/*
 * Declares one callback method that is passed a Device.Information value.
 */
package com.pelrarix.pericoach.generic;

public interface DeviceInfoObserver {
    public void onInfoChange(Device.Information info);

}
