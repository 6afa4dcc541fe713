/*
 * Tests each EepromController subclass over an int array of 16-bit words wrapped in a
 * UsbDeviceHandle, so every word a layout writes can be inspected directly. chip builds a
 * programmed image, checksum recomputes the word a layout must store, and assertWritesAndReadsBack
 * checks a write, the swapped read-back and the refusal once the vendor word is cleared. Control
 * transfers with request 0x91 are the word writes, as the refusing connection shows by failing
 * only those.
 */
package com.ftdi.eeprom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The EEPROM user area of each chip layout, over a simulated EEPROM. */
@RunWith(RobolectricTestRunner.class)
public class EepromLayoutTest {
    /**
     * Five bytes, an odd count, so the last word holds one data byte beside a zero.
     */
    private static final byte[] DATA = {1, 2, 3, 4, 5};

    /** A programmed chip: vendor and product in words 1 and 2, string sizes in words 7 to 9. */
    private static int[] chip(int size, int chipWord, int chipType) {
        int[] words = new int[size];
        words[1] = 0x0403;
        words[2] = 0x6001;
        words[7] = 0x1000;
        words[8] = 0x2000;
        words[9] = 0x0810;
        // A chipWord below zero leaves the chip type unset, as for the 80-word and fixed 128-word
        // images.
        if (chipWord >= 0) {
            words[chipWord] = chipType;
        }
        return words;
    }

    /** Rotate-left XOR checksum from 0xAAAA over the given words. */
    private static int checksum(int[] words, int from, int to, int checksum) {
        // Each step XORs the word in and rotates left by one within 16 bits; from 0xAAAA over a
        // zero word, 0xAAAA becomes 0x5555.
        for (int i = from; i < to; i++) {
            int mixed = checksum ^ words[i];
            checksum = ((mixed << 1) & 0xFFFF) | (mixed >> 15 & 1);
        }
        return checksum;
    }

    /** Writes DATA, reads it back with each pair swapped, and checks the refusal without a vendor. */
    private static void assertWritesAndReadsBack(EepromController layout, int[] words) {
        assertEquals(DATA.length, layout.writeData(DATA));
        // Each word takes its first byte in the low half, so the read returns each pair swapped,
        // and byte 5 comes back after a zero.
        assertArrayEquals(new byte[]{2, 1, 4, 3, 0, 5}, layout.readData(6));

        // Word 1 holds the vendor id; with it cleared the write returns 0 and the snapshot shows
        // no word, checksum included, changed.
        words[1] = 0;
        int[] before = words.clone();
        assertEquals(0, layout.writeData(new byte[]{9, 9}));
        assertArrayEquals(before, words);
    }

    @Test
    public void eachLayoutKeepsItsUserArea() {
        int[] small = chip(64, 0xC, 0x46);
        EepromController layout = new SmallEepromLayout(new UsbDeviceHandle(small));
        // word 9 0x0810: (64 - (4 + 8 + 1) - 2) * 2
        assertEquals(98, layout.dataCapacity());
        assertEquals(DATA.length, layout.writeData(DATA));
        // The checksum covers words 0 to 62 and is stored in word 63.
        assertEquals(checksum(small, 0, 63, 0xAAAA), small[63]);
        assertWritesAndReadsBack(layout, small);

        int[] alt = chip(128, 0xF, 0x56);
        layout = new AltEepromLayout(new UsbDeviceHandle(alt));
        // (128 - (8 + 1) - 1 - (4 + 1)) * 2
        assertEquals(226, layout.dataCapacity());
        assertWritesAndReadsBack(layout, alt);

        int[] eighty = chip(80, -1, 0);
        UsbDeviceHandle handle = new UsbDeviceHandle(eighty);
        layout = new Eeprom80WordLayout(handle);
        // a second device opened afterwards keeps its own EEPROM
        int[] second = chip(80, -1, 0);
        new Eeprom80WordLayout(new UsbDeviceHandle(second));
        // (63 - (8 + 16 + 12) - 1 - 4 - 1) * 2
        assertEquals(42, layout.dataCapacity());
        assertEquals(DATA.length, layout.writeData(DATA));
        assertEquals(checksum(eighty, 0, 63, 0xAAAA), eighty[63]);
        // The first handle's index stays 0 after the second device is opened.
        assertEquals(0, handle.getIndex());
        assertWritesAndReadsBack(layout, eighty);

        int[] eightyAlt = chip(80, -1, 0);
        layout = new Eeprom80WordAltLayout(new UsbDeviceHandle(eightyAlt));
        new Eeprom80WordAltLayout(new UsbDeviceHandle(second));
        assertEquals(42, layout.dataCapacity());
        assertWritesAndReadsBack(layout, eightyAlt);
        // Opening both 80-word layouts on second must leave its image as built.
        assertArrayEquals(chip(80, -1, 0), second);
    }

    @Test
    public void aRefusedWordWriteIsNotReportedAsWritten() {
        int[] small = chip(64, 0xC, 0x46);
        int[] fixed = chip(128, -1, 0);
        fixed[9] = 0x403E;
        for (int[] words : new int[][]{small, fixed}) {
            // This handle's connection fails every 0x91 word write and passes other requests to
            // the array.
            UsbDeviceHandle refusing = new UsbDeviceHandle(words) {
                private final Connection connection = new Connection(words) {
                    @Override
                    public int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
                        return request == 0x91 ? -1 : super.controlTransfer(type, request, value, index, buffer, length, timeout);
                    }
                };

                @Override
                public Connection getConnection() {
                    return connection;
                }
            };
            EepromController layout = words == small ? new SmallEepromLayout(refusing) : new EepromLayout128(refusing);
            // Both layouts must report 0 bytes written when every word write fails.
            assertEquals(0, layout.writeData(DATA));
        }
    }

    @Test
    public void theFixed128WordLayoutSkipsWords0x12To0x3F() {
        int[] words = chip(128, -1, 0);
        // Word 9 gets 0x403E for this layout, and word 0x20, inside the skipped range, holds a
        // marker that must survive the write.
        words[9] = 0x403E;
        words[0x20] = 0x1234;
        EepromController layout = new EepromLayout128(new UsbDeviceHandle(words));
        // (128 - (31 + 32 + 1) - 2) * 2, starting at word 0x40
        assertEquals(124, layout.dataCapacity());
        assertEquals(DATA.length, layout.writeData(DATA));
        // Data starts at word 0x40, first byte low: bytes 1 and 2 make 0x0201.
        assertEquals(0x0201, words[0x40]);
        assertEquals(0x1234, words[0x20]);
        // The checksum chains words 0 to 0x11, then 0x40 to 126, passing over the gap, and lands
        // in word 127.
        assertEquals(checksum(words, 0x40, 127, checksum(words, 0, 0x12, 0xAAAA)), words[127]);
        assertWritesAndReadsBack(layout, words);
    }

    @Test
    public void blankChipsAreSizedByWhereTheTestWordLands() {
        int[] sizes = {64, 128, 256};
        int[] types = {0x46, 0x56, 0x66};
        int[] eepromSizes = {0x40, 0x80, 0x80};
        for (int i = 0; i < sizes.length; i++) {
            int[] blank = new int[sizes[i]];
            // All-0xFFFF images are blank chips; the layout detects them and sizes them by where
            // its test word lands, with the 256-word image still reported as 0x80.
            Arrays.fill(blank, 0xFFFF);
            EepromController layout = new SmallEepromLayout(new UsbDeviceHandle(blank));
            assertTrue(layout.detected);
            assertEquals(types[i], layout.chipType);
            assertEquals(eepromSizes[i], layout.eepromSize);
            // the size test is erased afterwards
            assertEquals(0xFFFF, blank[0]);
        }
        // A programmed chip's size follows its type word: 0x52 gives 0x400, and 0x12 gives 0.
        EepromController programmed = new SmallEepromLayout(new UsbDeviceHandle(chip(64, 0xC, 0x52)));
        assertEquals(0x400, programmed.eepromSize);
        EepromController unknown = new SmallEepromLayout(new UsbDeviceHandle(chip(64, 0xC, 0x12)));
        assertEquals(0, unknown.eepromSize);
    }
}
