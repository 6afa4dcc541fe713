package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class ColorimeterSensor extends ThreeByteFrame {
  protected ColorimeterSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Колориметр", "б/р", 0, 100), clockBit);
  }

  @Override
  public boolean supportsCalibration() {
    return true;
  }

  @Override
  public double readRaw() {
    // The raw value is the mean of the frame samples, as in FrameBase.
    return average(readValues());
  }
}
