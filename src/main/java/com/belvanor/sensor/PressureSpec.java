package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;

public abstract class PressureSpec {
  /**
   * Raw values are kPa here: KpaScale adds no conversion, and mmHg is kPa*7.5006, so 101.325 kPa
   * reads as about 760.
   */
  public static final Mode pressureStandard
      = new ConfiguredDevice("Давление", new KpaScale(), new AtmUnit(), new MmHgUnit(), new BarUnit());

  /**
   * Raw values are mmHg here: MmHgScale adds no conversion, and KpaUnit divides by 7.5006.
   */
  public static final Mode pressureAlternate
      = new ConfiguredDevice("Давление", new KpaUnit(), new AtmUnit(), new MmHgScale(), new BarUnit());

  /**
   * Bar is kPa/100, so 0.3..1.2 bar lines up with 30..120 kPa.
   */
  private static class BarUnit extends Unit {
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
      return 0.3f;
    }

    @Override
    public float getMax() {
      return 1.2f;
    }
  }

  /**
   * The 225..900 range is 30..120 kPa times 7.5.
   */
  private static class MmHgScale extends Unit {
    @Override
    public String getName() {
      return "мм рт. ст.";
    }

    @Override
    public float getMin() {
      return 225;
    }

    @Override
    public float getMax() {
      return 900;
    }
  }

  /**
   * Keeps MmHgScale's name and range and adds the kPa to mmHg factor.
   */
  private static class MmHgUnit extends MmHgScale {
    private MmHgUnit() {
    }

    @Override
    public double fromRaw(final double value) {
      return value * 7.5006;
    }

    @Override
    public double toRaw(final double value) {
      return value / 7.5006;
    }
  }

  /**
   * 1 atm is 101.325 kPa, so raw 101.325 reads as 1.0.
   */
  private static class AtmUnit extends Unit {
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
      return 0.3f;
    }

    @Override
    public float getMax() {
      return 1.2f;
    }
  }

  /**
   * Overrides only the name and range, not fromRaw or toRaw.
   */
  private static class KpaScale extends Unit {
    @Override
    public String getName() {
      return "кПа";
    }

    @Override
    public float getMin() {
      return 30;
    }

    @Override
    public float getMax() {
      return 120;
    }
  }

  /**
   * Inverse of MmHgUnit: raw 760 reads as about 101.33 kPa.
   */
  private static class KpaUnit extends KpaScale {
    private KpaUnit() {
    }

    @Override
    public double fromRaw(final double value) {
      return value / 7.5006;
    }

    @Override
    public double toRaw(final double value) {
      return value * 7.5006;
    }
  }
}
