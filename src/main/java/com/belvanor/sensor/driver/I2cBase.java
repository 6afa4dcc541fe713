/*
 * Drives a sensor by writing byte commands to the Driver channel. calibrate resets the channel,
 * switches it to MPSSE bit mode, writes fixed setup bytes and then setupGpio's bytes. sendCommand
 * and readInput each write a fixed buffer, poll getQueueStatus for up to 500 ms and read one byte
 * back. The deprecated helpers build addressed transfers by hand from repeated bus-state groups.
 * Every buffer is allocated at exactly the size its writes fill, and the whole array is sent.
 */
package com.belvanor.sensor.driver;

import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

import java.nio.ByteBuffer;

public abstract class I2cBase extends CalibratedSensor
{
  /**
   * Sets bit n for each listed line with ordinal n: SCL gives 1, SDA gives 2, both give 3 and none
   * gives 0. Each call appends that state as eight 3-byte groups, 24 bytes in all. The callers'
   * buffer sizes are sums of these 24s plus their own bytes.
   */
  @Deprecated
  private static void writeBusState(ByteBuffer buffer,BusLine... lines)
  {
    int value = 0;
    for(BusLine line: lines)
    {
      value |= (1<<line.ordinal());
    }
    for(int i = 0; i < 8; i++)
    {
      buffer.put((byte) 0x80);
      buffer.put((byte) value);
      buffer.put((byte) 0x03);
    }
  }

  /**
   * The address byte is the 7-bit address shifted left with a low bit of 0. For example, 0x48 is
   * sent as 0x90, while readAddressed sends 0x91.
   */
  @Deprecated
  protected void writeToAddress(int address,byte... values)
  {
    if(address < 0 || address > 0x7F)
    {
      throw new IllegalArgumentException("address should be 0-127");
    }
    sendByte((byte)(address<<1));
    for(byte b: values)
    {
      sendByte(b);
    }
  }

  /**
   * Every value is checked before any byte is sent, so one out-of-range value leaves the bus
   * untouched.
   */
  @Deprecated
  protected void writeToAddressInts(int address,int... values)
  {
    byte[] bytes = new byte[values.length];
    for(int i = 0; i < values.length; i++)
    {
      int value = values[i];
      if(value < 0 || value > 0xFF)
      {
        throw new IllegalArgumentException("all bytes should be 0-255");
      }
      bytes[i] = (byte)value;
    }
    writeToAddress(address,bytes);
  }

  /**
   * The 99 bytes are four bus states of 24 bytes plus the 3-byte instruction carrying b. Adding a
   * state without growing the allocation overflows the buffer.
   */
  @Deprecated
  protected void sendByte(byte b)
  {
    ByteBuffer buffer = ByteBuffer.allocate(99);
    writeBusState(buffer);
    buffer.put((byte)0x13);
    buffer.put((byte)0x07);
    buffer.put(b);
    writeBusState(buffer,BusLine.SDA);
    writeBusState(buffer,BusLine.SDA,BusLine.SCL);
    writeBusState(buffer,BusLine.SDA);
    channel.writeData(buffer.array());
  }

  /**
   * Waits up to 500 polls of 1 ms for getQueueStatus to reach 1, then reads and drops one byte; on
   * timeout nothing is read and no error is raised.
   */
  protected void sendCommand(int cmd)
  {
    ByteBuffer buffer = ByteBuffer.allocate(9);
    buffer.put((byte) 0x11);
    buffer.put((byte) 0x00);
    buffer.put((byte) 0x00);
    // Only the low 8 bits of cmd are kept, so 0x1AB is sent as 0xAB.
    buffer.put((byte) cmd);
    buffer.put((byte) 0x80);
    buffer.put((byte) 0xFE);
    buffer.put((byte) 0xFB);
    buffer.put((byte) 0x22);
    buffer.put((byte) 0x00);
    channel.writeData(buffer.array());
    int retry = 0;
    while(retry < 500 && channel.getQueueStatus() < 1)
    {
      retry++;
      pause(1);
    }
    if(retry < 500)
    {
      byte[] data = new byte[1];
      channel.readData(data);
    }
  }

  @Deprecated
  protected ByteBuffer createReadBuffer(int length)
  {
    // Every byte comes from readNack; position is reset so the caller reads from the first.
    ByteBuffer buffer = ByteBuffer.allocate(length);
    for(int i = 0; i < length; i++)
    {
      buffer.put((byte)readNack());
    }
    buffer.position(0);
    return buffer;
  }

  protected I2cBase(Driver channel,Mode mode)
  {
    super(channel,mode);
  }

  /**
   * Reached from CalibratedSensor.convert through channel.runOnce. The reset comes before the
   * MPSSE switch, and both come before the setup writes and setupGpio.
   */
  @Override
  protected void calibrate()
  {
    channel.setBitMode((byte) 0,Driver.BitMode.Reset);
    channel.setBitMode((byte) 0,Driver.BitMode.MPSSE);
    ByteBuffer buffer = ByteBuffer.allocate(7);
    buffer.put((byte) 0x8A);
    buffer.put((byte) 0x97);
    buffer.put((byte) 0x8C);
    buffer.put((byte) 0x9E);
    buffer.put((byte) 7);
    buffer.put((byte) 0);
    buffer.put((byte) 0x85);
    channel.writeData(buffer.array());
    buffer = ByteBuffer.allocate(3);
    buffer.put((byte) 0x86);
    buffer.put((byte) 0x58);
    buffer.put((byte) 2);
    channel.writeData(buffer.array());
    setupGpio();
  }

  @Deprecated
  protected int readAddressed(int address)
  {
    if(address < 0 || address > 0x7F)
    {
      throw new IllegalArgumentException("address should be 0-127");
    }
    sendByte((byte) ((address<<1)+1));
    return readAck();
  }

  @Deprecated
  protected int readAddressedNack(int address)
  {
    if(address < 0 || address > 0x7F)
    {
      throw new IllegalArgumentException("address should be 0-127");
    }
    sendByte((byte) ((address<<1)+1));
    return readNack();
  }

  protected void sendResetSequence()
  {
    ByteBuffer buffer = ByteBuffer.allocate(27);
    for(int i = 0; i < 4; i++)
    {
      buffer.put((byte) 0x80);
      buffer.put((byte) 0xFD);
      buffer.put((byte) 0xFB);
    }
    for(int i = 0; i < 4; i++)
    {
      buffer.put((byte) 0x80);
      buffer.put((byte) 0xFC);
      buffer.put((byte) 0xFB);
    }
    buffer.put((byte) 0x82);
    buffer.put((byte) 0xBF);
    buffer.put((byte) (1<<6));
    channel.writeData(buffer.array());
  }

  protected void setupGpio()
  {
    ByteBuffer buffer = ByteBuffer.allocate(6);
    buffer.put((byte) 0x80);
    buffer.put((byte) 0xFF);
    buffer.put((byte) 0xFB);
    buffer.put((byte) 0x82);
    buffer.put((byte) 0xFF);
    buffer.put((byte) (1<<6));
    channel.writeData(buffer.array());
  }

  @SuppressWarnings("unused")
  protected void setupClocks()
  {
    // The 93 bytes are thirty 3-byte groups in three runs of ten, followed by one final 3-byte
    // group.
    ByteBuffer buffer = ByteBuffer.allocate(93);
    for(int i = 0; i < 10; i++)
    {
      buffer.put((byte)0x80);
      buffer.put((byte)0xFC);
      buffer.put((byte)0xFB);
    }
    for(int i = 0; i < 10; i++)
    {
      buffer.put((byte) 0x80);
      buffer.put((byte) 0xFD);
      buffer.put((byte) 0xFB);
    }
    for(int i = 0; i < 10; i++)
    {
      buffer.put((byte)0x80);
      buffer.put((byte)0xFF);
      buffer.put((byte)0xFB);
    }
    buffer.put((byte) 0x82);
    buffer.put((byte) 0xFF);
    buffer.put((byte) (1<<6));
    channel.writeData(buffer.array());
  }

  /**
   * Returns the byte read as 0 to 255. After 500 empty polls it returns 0, which a caller cannot
   * tell apart from a read of zero.
   */
  protected int readInput()
  {
    int result = 0;
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put((byte) 0x20);
    buffer.put((byte) 0x00);
    buffer.put((byte) 0x00);
    buffer.put((byte) 0x13);
    buffer.put((byte) 0x00);
    buffer.put((byte) 0x00);
    buffer.put((byte) 0x80);
    buffer.put((byte) 0xFE);
    buffer.put((byte) 0xFB);
    buffer.put((byte) 0x87);
    channel.writeData(buffer.array());

    int retry = 0;
    while(retry < 500 && channel.getQueueStatus() < 1)
    {
      retry++;
      pause(1);
    }
    if(retry < 500)
    {
      byte[] data = new byte[1];
      channel.readData(data);
      result = unsignedByte(data[0]);
    }
    return result;
  }

  @Deprecated
  protected void sendStart()
  {
    ByteBuffer buffer = ByteBuffer.allocate(48);
    writeBusState(buffer,BusLine.SCL);
    writeBusState(buffer);
    channel.writeData(buffer.array());
  }

  @Deprecated
  protected void sendRepeatedStart()
  {
    ByteBuffer buffer = ByteBuffer.allocate(96);
    writeBusState(buffer,BusLine.SDA);
    writeBusState(buffer,BusLine.SDA,BusLine.SCL);
    writeBusState(buffer,BusLine.SCL);
    writeBusState(buffer);
    channel.writeData(buffer.array());
  }

  @Deprecated
  protected void sendNack()
  {
    ByteBuffer buffer = ByteBuffer.allocate(48);
    writeBusState(buffer,BusLine.SCL);
    writeBusState(buffer,BusLine.SDA,BusLine.SCL);
    channel.writeData(buffer.array());
  }

  @Deprecated
  protected int readAck()
  {
    // The 98 bytes are one bus state, the 2-byte read instruction and three more states. The
    // single reply byte is read only after the whole buffer has been written.
    ByteBuffer buffer = ByteBuffer.allocate(98);
    byte[] data = new byte[1];
    writeBusState(buffer,BusLine.SDA);
    buffer.put((byte)0x22);
    buffer.put((byte)0x07);
    writeBusState(buffer, BusLine.SDA);
    writeBusState(buffer, BusLine.SDA, BusLine.SCL);
    writeBusState(buffer,BusLine.SDA);
    channel.writeData(buffer.array());
    channel.readData(data);
    return unsignedByte(data[0]);
  }

  @Deprecated
  protected int readNack()
  {
    // Matches readAck, except that the two states after the read instruction drive no line and
    // then SCL alone, instead of SDA and then SDA with SCL.
    ByteBuffer buffer = ByteBuffer.allocate(98);
    byte[] data = new byte[1];
    writeBusState(buffer,BusLine.SDA);
    buffer.put((byte)0x22);
    buffer.put((byte)0x07);
    writeBusState(buffer);
    writeBusState(buffer, BusLine.SCL);
    writeBusState(buffer,BusLine.SDA);
    channel.writeData(buffer.array());
    channel.readData(data);
    return unsignedByte(data[0]);
  }

  /**
   * The ordinals are the bit positions writeBusState uses, so reordering the constants changes
   * every emitted state byte.
   */
  @Deprecated
  public enum BusLine
  {
    SCL,SDA
  }
}
