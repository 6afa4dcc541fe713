/*
 * Accelerometer bound to the axis label Y; it adds nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;

public class YChannel extends Accelerometer {
  protected YChannel(final Driver driver) {
    super(driver, "Y");
  }
}
