/*
 * fromRaw and toRaw are identities unless overridden. CalibratedSensor clamps converted readings
 * to getMin..getMax.
 */
package com.belvanor.device;

public abstract class Unit
{
  public abstract String getName();
  public double fromRaw(double val)
  {
    return val;
  }
  public double toRaw(double val)
  {
    return val;
  }
  public abstract float getMin();
  public abstract float getMax();
}
