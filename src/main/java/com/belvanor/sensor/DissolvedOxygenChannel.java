/*
 * Dissolved oxygen channel in mg/l that builds its calibration as an ordered sequence. The first
 * putPoint call supplies a temperature, and the next two store points keyed by the current raw
 * reading. maxCalibrationPoints returns 3, matching those three calls, and clearCalibration
 * restores the starting state.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

import java.util.SortedMap;

public class DissolvedOxygenChannel extends HalfSelectFrame {
  /**
   * Null means the next putPoint call is the temperature; it stays set until clearCalibration.
   */
  private Float cachedKelvin;

  protected DissolvedOxygenChannel(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Растворённый кислород", "мг/л", 0, 15),
        clockBit);
  }

  @Override
  public void putPoint(final SortedMap<Float, Float> calibration, float real) {
    final int size = calibration.size();
    // First call after construction or clearing: 25 °C becomes 298.15 K, and no point is stored.
    if (cachedKelvin == null) {
      // the first value is the temperature in degrees Celsius
      cachedKelvin = 273.15f + real;
    } else {
      // Only the first stored point is converted, scaling real by the saturation value computed
      // from the stored temperature.
      if (size == 0) {
        // oxygen saturation at the stored temperature
        final double osat = Math.exp(-173.4292 + 24963.39 / cachedKelvin + 143.3483
            * Math.log(cachedKelvin / 100.0f) + -21.8492 * cachedKelvin / 100.0);
        real = (float) (osat * real * 1967.5897 / 1.04747E06);
      }
      // Calls made once two points exist are ignored; a raw reading equal to an existing key
      // replaces that point.
      if (size < 2) {
        final float rawValue = (float) readRaw();
        calibration.put(rawValue, real);
      }
    }
  }

  @Override
  public boolean supportsCalibration() {
    return true;
  }

  @Override
  protected int maxCalibrationPoints() {
    return 3;
  }

  @Override
  public void clearCalibration() {
    super.clearCalibration();
    cachedKelvin = null;
  }
}
