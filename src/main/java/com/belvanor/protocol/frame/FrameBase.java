/*
 * Reads sensor samples over the driver's channel by building a command frame, sending it many
 * times in one write and cutting the reply into fixed-width samples. readRaw calls readValues,
 * which fills a FrameBuilder with start, read and idle chunks in that order and then calls
 * collect. collect writes repeatCount() copies of the frame, waits for totalLength × repeatCount
 * bytes and passes each slice to the subclass's decode. sampleWidth() sets both the length byte of
 * each read command and the slice width, so the two always agree. The averaging helpers reduce the
 * decoded samples to one raw value.
 */
package com.belvanor.protocol.frame;

import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

abstract public class FrameBase extends CalibratedSensor {
    /**
     * Bit index cleared in the start pattern's second byte; it is also part of hashCode.
     */
    protected final byte range;

    protected FrameBase(Driver driver, Mode mode, byte range) {
        super(driver, mode);
        this.range = range;
    }

    /**
     * An empty array gives 0/0, which is NaN.
     */
    protected double average(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.length;
    }

    abstract protected long decode(byte[] input);

    /**
     * Integer division truncates toward zero, e.g. {3, 4} gives 3 and {-3, -4} gives -3; an empty
     * array throws ArithmeticException.
     */
    protected long average(long[] values) {
        long sum = 0;
        for (long value : values)
            sum += value;
        return sum / values.length;
    }

    /**
     * Square root of the mean of squares, e.g. {3, 4} gives sqrt(12.5), about 3.54; an empty array
     * gives NaN.
     */
    protected double rootMeanSquare(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += Math.pow(value, 2);
        }
        return Math.sqrt(sum / values.length);
    }

    /**
     * Deviations are taken from the truncated long mean, so {1, 2} has mean 1 and gives {0, 1}.
     */
    protected double[] absoluteDeviations(long[] values) {
        long average = average(values);
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Math.abs(values[i] - average);
        }
        return result;
    }

    @Override
    protected void calibrate() {
        ByteBuffer buffer = ByteBuffer.allocate(7);
        // Reset and then MPSSE must come before the setup bytes; the sensor type's module id (the
        // clock divisor) is the third byte of seven.
        channel.setBitMode((byte) 0, Driver.BitMode.Reset);
        channel.setBitMode((byte) 0, Driver.BitMode.MPSSE);
        buffer.put((byte) 0x8C);
        buffer.put((byte) 0x86);
        buffer.put(channel.getSensorType().getModuleId());
        buffer.put((byte) 0);
        // These last three bytes are the same pattern that addIdle repeats.
        buffer.put((byte) 0x80);
        buffer.put((byte) 0xF8);
        buffer.put((byte) 0xFB);
        channel.writeData(buffer.array());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), range);
    }

    @Override
    public double readRaw() {
        // readValues returns long[], so this picks the long overload and the reading is the
        // truncated mean.
        return average(readValues());
    }

    /**
     * @return the number of bytes in one sample read from FTDI
     */
    protected int sampleWidth() {
        return 2;
    }

    protected long[] readValues() {
        FrameBuilder frames = new FrameBuilder();
        frames.addStart();
        frames.addRead();
        frames.addIdle();
        return frames.collect();
    }

    /**
     * Number of frame copies in one write; it also multiplies the expected reply length and the
     * sample count.
     */
    protected int repeatCount() {
        return 100;
    }

    /**
     * Each builder serves one request: commands, totalLength and readCount only grow, and addRead
     * refuses a third read.
     */
    public class FrameBuilder {
        protected final List<byte[]> commands = new ArrayList<>();
        private int totalLength = 0;
        private int readCount = 0;

        public void addStart() {
            ByteBuffer buffer = ByteBuffer.allocate(5 * 3);
            // Five copies of the three-byte pattern make 15 bytes.
            for (int i = 0; i < 5; i++) {
                buffer.put((byte) 0x80);
                // Clears bit range of 0xF8, e.g. range 3 gives 0xF0; ranges 0 to 2 and 8 or more
                // leave 0xF8, so start then matches idle.
                buffer.put((byte) (0xf8 & ~(1 << range)));
                buffer.put((byte) 0xFB);
            }
            commands.add(buffer.array());
        }

        public void addIdle() {
            ByteBuffer buffer = ByteBuffer.allocate(5 * 3);
            for (int i = 0; i < 5; i++) {
                buffer.put((byte) 0x80);
                buffer.put((byte) 0xF8);
                buffer.put((byte) 0xFB);
            }
            commands.add(buffer.array());
        }

        public void addRead() {
            int packetLength = sampleWidth();
            totalLength += packetLength;
            // totalLength has already grown when the third call throws, though no command is
            // added.
            if (++readCount > 2) {
                throw new IllegalStateException("can't be more than 2 reads");
            }
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte) 0x20);
            // The length goes out as width minus one, e.g. 1 for two-byte samples.
            buffer.put((byte) (packetLength - 1));
            buffer.put((byte) 0x00);
            commands.add(buffer.array());
        }

        public long[] collect() {
            int length = 0;
            for (byte[] command : commands) {
                length += command.length;
            }
            int repeats = repeatCount();
            // With the default frame this is (15 + 3 + 15) × 100 = 3300 bytes.
            ByteBuffer dataBuffer = ByteBuffer.allocate(length * repeats);
            for (int i = 0; i < repeats; i++) {
                for (byte[] command : commands) {
                    dataBuffer.put(command);
                }
            }
            // Drains bytes already queued so the reply starts on a sample boundary.
            byte[] emptyRead = new byte[channel.getQueueStatus()];
            if (emptyRead.length > 0)
                channel.readData(emptyRead);
            channel.writeData(dataBuffer.array());
            long[] result = new long[readCount * repeats];
            // Default frame: 2 bytes × 100 repeats = 200 bytes for 100 samples.
            int expected = totalLength * repeats;
            int attempt = 0;
            // After 11 pauses without enough bytes it returns the all-zero array, which readRaw
            // then averages to 0.
            while (channel.getQueueStatus() < expected) {
                pause(10);
                if (attempt++ >= 10)
                    return result;
            }
            byte[] response = new byte[expected];
            channel.readData(response);
            int width = sampleWidth();
            // Every read is sampleWidth() bytes wide, so samples are cut at fixed steps in
            // send order.
            for (int i = 0; i < readCount * repeats; i++) {
                byte[] value = new byte[width];
                System.arraycopy(response, i * width, value, 0, width);
                result[i] = decode(value);
            }
            return result;
        }

    }
}
