/*
 * Declares one pressure device whose raw value is kPa, shown in four units: kPa, atm, mmHg and
 * bar. Each unit converts with fromRaw and converts back with toRaw. The limits follow a 0 to 700
 * kPa span, which is 7 bar and about 5250 mmHg at the top.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Unit;

public interface PressureScale {
  /**
   * Interface fields are implicitly public static final, so this one device is shared by every
   * user.
   */
  ConfiguredDevice units = new ConfiguredDevice("Давление", new KpaRange(), new AtmRange(), new MmHgRange(),
      new BarRange());

  /**
   * Raw 700 kPa gives 7.0 bar; toRaw multiplies back, so a round trip returns the value up to
   * rounding.
   */
  class BarRange extends Unit {
    @Override
    public double fromRaw(final double value) {
      return value / 100.0;
    }

    @Override
    public String getName() {
      return "бар";
    }

    @Override
    public double toRaw(final double value) {
      return value * 100.0;
    }

    @Override
    public float getMin() {
      return 0.0f;
    }

    @Override
    public float getMax() {
      return 7.0f;
    }
  }

  /**
   * 7.5006 mmHg per kPa: 700 × 7.5006 = 5250.42, just above the 5250 limit.
   */
  class MmHgRange extends Unit {
    @Override
    public double fromRaw(final double value) {
      return value * 7.5006;
    }

    @Override
    public String getName() {
      return "мм рт. ст.";
    }

    @Override
    public double toRaw(final double value) {
      return value / 7.5006;
    }

    @Override
    public float getMin() {
      return 0;
    }

    @Override
    public float getMax() {
      return 5250;
    }
  }

  /**
   * Raw 202.65 kPa reads as 2.0 atm; the 7.0 top corresponds to 709.275 kPa.
   */
  class AtmRange extends Unit {
    @Override
    public double fromRaw(final double value) {
      return value / 101.325;
    }

    @Override
    public String getName() {
      return "атм";
    }

    @Override
    public double toRaw(final double value) {
      return value * 101.325;
    }

    @Override
    public float getMin() {
      return 0.0f;
    }

    @Override
    public float getMax() {
      return 7.0f;
    }
  }

  /**
   * Defines only its name and limits; conversion comes from Unit's own fromRaw and toRaw.
   */
  class KpaRange extends Unit {
    @Override
    public String getName() {
      return "кПа";
    }

    @Override
    public float getMin() {
      return 0;
    }

    @Override
    public float getMax() {
      return 700;
    }
  }
}
