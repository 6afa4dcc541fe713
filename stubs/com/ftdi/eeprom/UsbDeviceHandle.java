// Stand-in for the FTDI D2XX device handle (the library is on no registry): what the EEPROM
// layouts use. Its connection answers the vendor requests 0x90 (read word), 0x91 (write word)
// and 0x92 (erase) over a simulated EEPROM of N words whose addresses wrap modulo N.
package com.ftdi.eeprom;

public class UsbDeviceHandle {
    private final Connection connection;
    private byte index;

    public UsbDeviceHandle(int[] eepromWords) {
        connection = new Connection(eepromWords);
    }

    public Connection getConnection() {
        return connection;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public static class Connection {
        private final int[] words;

        Connection(int[] words) {
            this.words = words;
        }

        /** Returns the bytes read for 0x90, 0 for 0x91 and 0x92, -1 for other requests. */
        public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            synchronized (words) {
                int address = (index & 0xFFFF) % words.length;
                switch (request) {
                    case 0x90:
                        buffer[0] = (byte) words[address];
                        buffer[1] = (byte) (words[address] >> 8);
                        return 2;
                    case 0x91:
                        words[address] = value & 0xFFFF;
                        return 0;
                    case 0x92:
                        java.util.Arrays.fill(words, 0xFFFF);
                        return 0;
                    default:
                        return -1;
                }
            }
        }
    }
}
