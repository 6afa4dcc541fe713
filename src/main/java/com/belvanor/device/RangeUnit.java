package com.belvanor.device;

/**
 * A unit named by its unit string with a fixed range; values pass through unchanged.
 */
public class RangeUnit extends Unit
{
  private final String name;
  private final float min;
  private final float max;

  public RangeUnit(String name,float min,float max)
  {
    this.name = name;
    this.min = min;
    this.max = max;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public float getMin()
  {
    return min;
  }

  @Override
  public float getMax()
  {
    return max;
  }
}
