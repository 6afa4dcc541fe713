// Stand-in for the FTDI D2XX opened device and the sensor module behind it (the library is on no
// registry). The module's reply bytes are the run's input: a one-byte write is a serial request
// and queues the whole reply; any other write is an MPSSE command stream, and each read command
// in it (0x20 lo hi: lo+256*hi+1 bytes; 0x22: one byte) queues the next reply bytes, taken in a
// cycle. The EEPROM user area goes through one of the project's layouts. Once the module is
// unplugged, the device answers as a closed one: -1 (or null) and no data. It ignores the
// latency, bit mode, baud rate and line settings.
package com.ftdi.eeprom;

public class FT_Device extends UsbDeviceHandle {
    private static final int OWNER = 1;

    private byte[] reply;
    private final EepromController eeprom;
    private final ClaimableBuffer received = new ClaimableBuffer(1 << 16);
    private int replyPosition;
    private volatile boolean detached;

    FT_Device(int[] eepromWords, byte[] reply, String layout) {
        super(eepromWords);
        this.reply = reply.clone();
        switch (layout) {
            case "SmallEepromLayout":
                eeprom = new SmallEepromLayout(this);
                break;
            case "AltEepromLayout":
                eeprom = new AltEepromLayout(this);
                break;
            case "Eeprom80WordLayout":
                eeprom = new Eeprom80WordLayout(this);
                break;
            case "Eeprom80WordAltLayout":
                eeprom = new Eeprom80WordAltLayout(this);
                break;
            default:
                eeprom = new EepromLayout128(this);
        }
    }

    /** What the module measures from now on, as the reply bytes it answers with. */
    public synchronized void setReply(byte[] reply) {
        this.reply = reply.clone();
        replyPosition = 0;
    }

    void detach() {
        detached = true;
    }

    public void setLatencyTimer(byte latency) {
    }

    public void setBitMode(byte mask, byte mode) {
    }

    public void setBaudRate(int baudRate) {
    }

    public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
    }

    /** Writes to the module and queues its answers. */
    public int write(byte[] data) {
        if (detached) {
            return -1;
        }
        if (data.length == 1) {
            answer(reply.length);
            return 1;
        }
        int i = 0;
        while (i < data.length) {
            switch (data[i] & 0xFF) {
                case 0x20:
                    answer((data[i + 1] & 0xFF) + 256 * (data[i + 2] & 0xFF) + 1);
                    i += 3;
                    break;
                case 0x22:
                    answer(1);
                    i += 2;
                    break;
                case 0x11:
                    i += 3 + (data[i + 1] & 0xFF) + 256 * (data[i + 2] & 0xFF) + 1;
                    break;
                case 0x80:
                case 0x82:
                case 0x86:
                case 0x9E:
                case 0x12:
                case 0x13:
                    i += 3;
                    break;
                default:
                    i += 1;
            }
        }
        return data.length;
    }

    private synchronized void answer(int count) {
        java.nio.ByteBuffer buffer = claim();
        try {
            int position = received.getPosition();
            for (int k = 0; k < count && position < buffer.capacity(); k++) {
                buffer.put(position++, reply.length == 0 ? 0 : reply[replyPosition++ % reply.length]);
            }
            received.setPosition(position);
        } finally {
            received.release(OWNER);
        }
    }

    /** Reads the waiting bytes into data, as many as fit; returns how many were read. */
    public int read(byte[] data) {
        if (detached) {
            return -1;
        }
        java.nio.ByteBuffer buffer = claim();
        try {
            int waiting = received.getPosition();
            int count = Math.min(waiting, data.length);
            for (int k = 0; k < count; k++) {
                data[k] = buffer.get(k);
            }
            for (int k = count; k < waiting; k++) {
                buffer.put(k - count, buffer.get(k));
            }
            received.setPosition(waiting - count);
            return count;
        } finally {
            received.release(OWNER);
        }
    }

    /** Bytes waiting to be read. */
    public int getQueueStatus() {
        if (detached) {
            return -1;
        }
        return received.getPosition();
    }

    /** Drops the waiting bytes. */
    public void purge() {
        claim();
        received.reset();
        received.release(OWNER);
    }

    private java.nio.ByteBuffer claim() {
        java.nio.ByteBuffer buffer = received.claim(OWNER);
        if (buffer == null) {
            throw new IllegalStateException("receive buffer busy");
        }
        return buffer;
    }

    /** Size of the EEPROM user area in bytes. */
    public int eepromGetUserAreaSize() {
        if (detached) {
            return 0;
        }
        return eeprom.dataCapacity();
    }

    public int eepromWriteUserArea(byte[] data) {
        if (detached) {
            return 0;
        }
        return eeprom.writeData(data);
    }

    public byte[] eepromReadUserArea(int length) {
        if (detached) {
            return null;
        }
        return eeprom.readData(length);
    }
}
