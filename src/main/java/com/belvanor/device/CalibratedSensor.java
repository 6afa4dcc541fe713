/*
 * Turns a driver's raw readings into values in the current mode's unit, clamped to that unit's
 * range and optionally corrected by a linear scale and offset or by a piecewise-linear map of
 * calibration points. The constructor runs init, then loadCalibration, which restores scale,
 * offset, mode and points from the channel's EEPROM in the layout saveCalibration writes. Every
 * reading goes through convert: it picks the mode's stored or default points, hands calibrate to
 * channel.runOnce, warms up, then interpolates or scales readRaw. Subclasses supply readRaw and
 * calibrate, and turn calibration on by overriding supportsCalibration.
 */
package com.belvanor.device;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class CalibratedSensor
{
  protected double scale = 1;
  protected double offset;
  private boolean calibrated = false;
  protected final Map<Mode,SortedMap<Float,Float>> defaultCalibrations =
    new HashMap<Mode,SortedMap<Float,Float>>();
  /**
   * Points per mode, each keyed by a raw reading and mapping to its target value in raw units. The
   * TreeMap keeps the keys in ascending order, which the search in convert relies on.
   */
  private final Map<Mode,SortedMap<Float,Float>> calibrations =
    new HashMap<Mode,SortedMap<Float,Float>>();

  protected final Driver channel;
  private Mode mode;

  protected final SensorType sensorType;
  protected final byte typeIndex;
  /**
   * Stays zero until warmUp stores convert(0). read then passes it to convert as the sample to
   * subtract.
   */
  private double baseline;
  private boolean warmedUp;

  protected static int unsignedByte(byte b)
  {
    return b & 0xFF;
  }

  protected static int unsignedShort(short s)
  {
    return s & 0xFFFF;
  }

  protected static void pause(long milliseconds)
  {
    try
    {
      Thread.sleep(milliseconds);
    }
    catch(InterruptedException e)
    {
      throw Exceptions.toRuntime(e);
    }
  }

  protected CalibratedSensor(Driver channel,Mode mode)
  {
    this.channel = channel;
    this.mode = mode;

    sensorType = channel.getSensorType();
    // Becomes -1 when this class is not listed in its sensor type.
    typeIndex = (byte)sensorType.getModuleClasses().indexOf(getClass());

    // Both hooks run inside this constructor, before any subclass field initializer or constructor
    // body.
    init();
    loadCalibration();
  }

  /**
   * The EEPROM layout starts with a version byte. Version 2 adds a calibrated flag byte, plus
   * scale and offset floats when the flag is 1, and then falls through to the part shared with
   * version 1: a mode id byte, an unsigned point count and that many key/value float pairs. Other
   * versions load nothing.
   */
  private void loadCalibration()
  {
    if(supportsCalibration())
    {
      ByteBuffer buffer = ByteBuffer.wrap(channel.readEeprom());
      switch(buffer.get())
      {
        case 2:
          calibrated = buffer.get() == 1;
          if(calibrated)
          {
            scale = buffer.getFloat();
            offset = buffer.getFloat();
          }
        case 1:
          onModeSet((int)buffer.get());
          int count = unsignedByte(buffer.get());
          if(count > 0)
          {
            SortedMap<Float,Float> calibratedMap = new TreeMap<Float,Float>();
            for(int i = 0; i < count; i++)
            {
              float k = buffer.getFloat();
              float v = buffer.getFloat();
              calibratedMap.put(k,v);
            }
            // Points are stored under the mode field as it stands after onModeSet. A count of 0
            // stores nothing.
            calibrations.put(mode,calibratedMap);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Example with points {0:10, 100:110, 200:230} and a corrected value of 150: the loop stops at
   * key 200 with from at key 100, so m = 120/100 = 1.2, b = 110 - 100*1.2 = -10 and raw = 170. A
   * value below the first key or above the last extrapolates along the first or last segment.
   */
  public final float convert(double sample)
  {
    SortedMap<Float,Float> points = calibrations.get(mode);
    if(points == null)
    {
      points = defaultCalibrations.get(mode);
    }
    // len stays 0 when the mode has neither stored nor default points, which selects the plain
    // scale/offset branch.
    int len = 0;
    try
    {
      len = points.size();
    }
    catch(NullPointerException ignored){}
    channel.runOnce(new Runnable()
    {
      @Override
      public void run()
      {
        calibrate();
      }
    });
    warmUp();
    final double raw;
    if(supportsCalibration() && len > 1)
    {
      double value = (readRaw()-sample)*scale+offset;

      final int last = len-1;
      int idx = 0;
      Entry<Float,Float> from = null;
      Entry<Float,Float> to = null;
      // find the two calibration points around the value for linear interpolation
      for(Entry<Float,Float> e: points.entrySet())
      {
        if(value < e.getKey() || idx == last)
        {
          if(idx == 0)
          {
            from = e;
            idx++;
            continue;
          }
          to = e;
          break;
        }
        idx++;
        from = e;
      }
      double m = 1;
      double b = 0;
      if(from != null && to != null)
      {
        m = (to.getValue()-from.getValue())/(to.getKey()-from.getKey());
        b = from.getValue()-from.getKey()*m;
      }
      raw = m*value+b;
    }
    else
    {
      // Here sample is subtracted after scaling, whereas the interpolation branch subtracts it
      // from the raw reading before scaling.
      raw = readRaw()*scale+offset-sample;
    }
    Unit unit = getMode().getUnit();
    return (float)Math.max(unit.getMin(),Math.min(unit.getMax(),unit.fromRaw(raw)));
  }

  public Driver getChannel()
  {
    return channel;
  }

  /**
   * Stores the current raw reading as the key for real, after converting real to raw units through
   * the mode's unit. A repeated raw reading replaces that point rather than adding one.
   */
  public final void addCalibrationPoint(float real)
  {
    if(supportsCalibration())
    {
      SortedMap<Float,Float> ps = calibrations.get(mode);
      if(ps == null)
      {
        ps = new TreeMap<Float,Float>();
        calibrations.put(mode,ps);
      }
      final int maxPoints = maxCalibrationPoints();
      if(ps.size() < maxPoints)
      {
        putPoint(ps,(float)getMode().getUnit().toRaw(real));
      }
      else
      {
        throw new DriverException(
          String.format("can't submit more than %d calibration values",maxPoints));
      }
    }
  }

  protected void putPoint(SortedMap<Float,Float> ps, float real)
  {
    ps.put((float)readRaw(), real);
  }

  protected abstract void calibrate();

  protected void onModeSet(int index)
  {
  }

  public void setMode(Mode mode)
  {
    this.mode = mode;
  }

  /**
   * Always writes version 2, and only the current mode's points. The buffer holds 12 bytes plus 8
   * per point, so two points take 28. When uncalibrated, the unused scale and offset bytes are
   * left as trailing zeros.
   */
  public void saveCalibration()
  {
    if(supportsCalibration())
    {
      SortedMap<Float,Float> ps = calibrations.get(mode);
      if(ps == null)
      {
        ps = new TreeMap<Float,Float>();
      }
      int size = ps.size();
      ByteBuffer buffer = ByteBuffer.wrap(new byte[12+8*size]);
      buffer.put((byte)2);
      if(calibrated)
      {
        buffer.put((byte)1);
        buffer.putFloat((float)scale);
        buffer.putFloat((float)offset);
      }
      else
      {
        buffer.put((byte)0);
      }
      buffer.put((byte)mode.getId());
      buffer.put((byte)size);
      for(Entry<Float,Float> e: ps.entrySet())
      {
        buffer.putFloat(e.getKey());
        buffer.putFloat(e.getValue());
      }
      channel.writeEeprom(buffer.array());
    }
  }

  public boolean supportsCalibration()
  {
    return false;
  }

  protected int maxCalibrationPoints()
  {
    return 2;
  }

  protected void init()
  {
  }

  public void clearCalibration()
  {
    if(supportsCalibration())
    {
      calibrations.remove(mode);
    }
  }

  public boolean requiresWarmup()
  {
    return false;
  }

  public abstract double readRaw();

  @Override
  public int hashCode()
  {
    return Objects.hash(channel.getTypeName(),channel.getSerialNumber(),getClass().getName());
  }

  /**
   * The flag is set before convert(0), so the nested convert call skips this block, and warm-up
   * runs once per instance.
   */
  public final void warmUp()
  {
    if(requiresWarmup() && !warmedUp)
    {
      warmedUp = true;
      baseline = convert(0);
    }
  }

  /**
   * baseline is read before convert runs warmUp, so the first read of a warm-up sensor subtracts
   * 0.
   */
  public final float read()
  {
    return convert(baseline);
  }

  public Mode[] getModes()
  {
    return new Mode[]{mode};
  }

  public final Mode getMode()
  {
    return mode;
  }
}
