/*
 * Reads a 4-byte big-endian signed integer from a serial channel after sending a one-byte request,
 * 0xAA by default. calibrate resets the channel, sets its line parameters and writes the request.
 * waitForData then polls for at least four queued bytes, and readRaw returns 0 when that wait
 * times out.
 */
package com.belvanor.sensor.driver;

import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

import java.nio.ByteBuffer;

public abstract class SerialSensor extends CalibratedSensor
{
  private final byte[] command;

  /**
   * command is assigned only after super returns, so init and loadCalibration, which run inside
   * the CalibratedSensor constructor, see it as null. Only the low 8 bits of the int are kept.
   */
  protected SerialSensor(Driver channel,int command,Mode mode)
  {
    super(channel,mode);
    this.command = new byte[]{(byte)command};
  }

  protected SerialSensor(Driver channel,Mode mode)
  {
    this(channel,0xAA,mode);
  }

  @Override
  protected void calibrate()
  {
    channel.setBitMode((byte)1,Driver.BitMode.Reset);
    channel.setBaudRate(0x9600);
    channel.setDataCharacteristics((byte)8,(byte)0,(byte)0);
    channel.writeData(command);
  }

  @Override
  public double readRaw()
  {
    if(waitForData())
    {
      byte[] data = new byte[4];
      channel.readData(data);
      return ByteBuffer.wrap(data).getInt();
    }
    return 0;
  }

  /**
   * Polls every 10 ms and gives up after the eleventh pause, about 110 ms in total.
   */
  protected boolean waitForData()
  {
    // Only the first module class of the sensor type drains pending bytes and resends the command.
    if(typeIndex == 0)
    {
      byte[] junk = new byte[channel.getQueueStatus()];
      if(junk.length > 0)
      {
        channel.readData(junk);
      }
      channel.writeData(command);
    }
    int tries = 0;
    while(channel.getQueueStatus() < 4)
    {
      pause(10);
      if(tries++ >= 10)
      {
        return false;
      }
    }
    return true;
  }
}
