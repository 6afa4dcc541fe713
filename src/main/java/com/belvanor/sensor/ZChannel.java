/*
 * Accelerometer bound to the axis label Z; it adds nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;

public class ZChannel extends Accelerometer {
  protected ZChannel(final Driver driver) {
    super(driver, "Z");
  }
}
