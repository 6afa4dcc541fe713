/*
 * Fixes the accelerometer's axis to X, so its label ends in X.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;

public class DefaultAccelerometer extends Accelerometer {
    protected DefaultAccelerometer(Driver driver) {
        super(driver, "X");
    }
}
