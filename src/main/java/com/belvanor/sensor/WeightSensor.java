package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class WeightSensor extends ThreeByteFrame {
  protected WeightSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Вес", "кг", 0, 10), clockBit);
  }

  @Override
  public boolean requiresWarmup() {
    return true;
  }

  @Override
  public double readRaw() {
    // The raw value is the mean of the frame samples, as in FrameBase.
    return average(readValues());
  }
}
