/*
 * Defines two pressure modes that show kPa, atm, mmHg and bar over different raw scales.
 * pressureStandard takes raw kPa, and pressureAlternate takes raw mmHg. AtmUnit and BarUnit get a
 * kPa-per-raw factor of 1 or 1/7.5006. The kPa and mmHg entries swap between name-and-limit
 * classes and subclasses that convert.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;

public abstract class PressureSpec {
  /**
   * Raw values are kPa: KpaScale adds no conversion, MmHgUnit multiplies by 7.5006, and AtmUnit
   * and BarUnit get a factor of 1.
   */
  public static final Mode pressureStandard
      = new ConfiguredDevice("Давление", new KpaScale(), new AtmUnit(1), new MmHgUnit(), new BarUnit(1));

  /**
   * Raw values are mmHg here: MmHgScale adds no conversion, and KpaUnit divides by 7.5006, as do
   * AtmUnit and BarUnit before their own factors.
   */
  public static final Mode pressureAlternate
      = new ConfiguredDevice("Давление", new KpaUnit(), new AtmUnit(1 / 7.5006), new MmHgScale(), new BarUnit(1 / 7.5006));

  /**
   * Bar is kPa/100, so 0.3..1.2 bar lines up with 30..120 kPa; kpa is the kPa in one raw unit.
   */
  private static class BarUnit extends Unit {
    private final double kpa;

    private BarUnit(final double kpa) {
      this.kpa = kpa;
    }

    @Override
    public double fromRaw(final double value) {
      // Raw mmHg example: 750.06 × (1/7.5006) / 100 = 1.0 bar.
      return value * kpa / 100.0;
    }

    @Override
    public String getName() {
      return "бар";
    }

    @Override
    public double toRaw(final double value) {
      // Inverse of fromRaw; a zero kpa would give Infinity or NaN, but the constructors here pass
      // only 1 and 1/7.5006.
      return value * 100.0 / kpa;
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
   * Name and limits only; 225 to 900 mmHg is 30 to 120 kPa times 7.5006 (225.02 and 900.07).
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
   * Adds the kPa-to-mmHg conversion for the standard mode: raw 101.325 kPa gives about 760 mmHg.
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
   * 1 atm is 101.325 kPa, so 101.325 kPa reads as 1.0; kpa is the kPa in one raw unit.
   */
  private static class AtmUnit extends Unit {
    private final double kpa;

    private AtmUnit(final double kpa) {
      this.kpa = kpa;
    }

    @Override
    public double fromRaw(final double value) {
      // Raw mmHg example: 760 × (1/7.5006) / 101.325 ≈ 1.0 atm.
      return value * kpa / 101.325;
    }

    @Override
    public String getName() {
      return "атм";
    }

    @Override
    public double toRaw(final double value) {
      return value * 101.325 / kpa;
    }

    @Override
    public float getMin() {
      // 0.3 to 1.2 atm is about 30.4 to 121.6 kPa, slightly wider than the kPa limits.
      return 0.3f;
    }

    @Override
    public float getMax() {
      return 1.2f;
    }
  }

  /**
   * Name and limits only, with Unit's own conversion; the standard mode uses it for raw kPa.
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
   * Converts raw mmHg to kPa for the alternate mode: raw 760 gives about 101.33 kPa, and toRaw
   * multiplies back.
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
