/*
 * Reads and writes single 16-bit EEPROM words through vendor control transfers: request 0x90
 * reads, 0x91 writes and 0x92 resets. `detectChip` probes the chip type and size into `chipType`,
 * `eepromSize` and `detected`, which subclasses then use. `writeWithChecksum` writes a word image
 * followed by a rotating checksum. The base `dataCapacity`, `writeData` and `readData` return 0, 0
 * and null; the layout subclasses override them.
 */
package com.ftdi.eeprom;

import android.hardware.usb.UsbConstants;
import android.util.Log;

class EepromController {

	short chipType;
	int eepromSize;
	boolean detected;
	private UsbDeviceHandle uDev;

	EepromController(UsbDeviceHandle dev) {
		uDev = dev;
	}

	int dataCapacity() {
		return 0;
	}

	/**
	 * A known value at the probe address sets the type and size directly. The blank value 0xFFFF
	 * instead writes 0xC0 to word 0xC0 and checks which of addresses 0x00, 0x40 and 0xC0 reads
	 * back low byte 0xC0. Any other value leaves the fields unchanged and returns 0.
	 */
	int detectChip(byte dummyCommand) {
		int size = 0;

		int[] data = new int[3];

		// Compared unsigned, so a blank chip's 0xFFFF reaches its case.
		int t_type = readWord((short) dummyCommand) & 0xFFFF;

		switch (t_type) {
		case 0xFFFF:
			boolean ret_val;
			ret_val = writeWord((short) 0xc0, (short) 0xc0);
			data[0] = readWord((short) 0xc0);
			data[1] = readWord((short) 0x40);
			data[2] = readWord((short) 0x00);

			// A failed probe write sets type 0xFF and size 0.
			if (!ret_val) {
				chipType = (short) 0xFF;
				eepromSize = 0;
			} else {
				detected = true;

				// Static test to determine the size of EEPROM
				if ((readWord((short) 0x00) & 0xFF) == 0xC0) {
					resetDevice();
					chipType = 0x46;
					eepromSize = 0x40;
					size = 0x40;
				} else if ((readWord((short) 0x40) & 0xFF) == 0xC0) {
					resetDevice();
					chipType = 0x56;
					eepromSize = 0x80;
					size = 0x80;
				} else if ((readWord((short) 0xC0) & 0xFF) == 0xC0) {
					resetDevice();
					chipType = 0x66;
					eepromSize = 0x80;
					size = 0x100;
				} else {
					// Not able to determine the size of EEPROM.
					resetDevice();
				}
			}
			break;
		case 0x56:
			chipType = 0x56;
			eepromSize = 0x80;
			// A type read directly from the chip leaves `detected` false; only the blank-chip path
			// sets it to true.
			detected = false;
			size = 0x80;
			break;
		case 0x46:
			chipType = 0x46;
			eepromSize = 0x40;
			detected = false;
			size = 0x40;
			break;
		case 0x66:
			chipType = 0x66;
			eepromSize = 0x80;
			detected = false;
			size = 0x100;
			break;
		case 0x52:
			chipType = 0x52;
			eepromSize = 0x400;
			detected = false;
			size = 0x400;
			break;
		}
		return size;
	}

	int readWord(short addr) {
		byte data[] = new byte[2];
		int data1 = -1;
		// Addresses of 1024 or more skip the transfer and return -1.
		if (addr < 1024) {
			uDev.getConnection().controlTransfer((byte) (UsbConstants.USB_TYPE_VENDOR
					| UsbConstants.USB_DIR_IN), 0x90, 0x00, addr, data, 2,
					0);
			// Byte 0 is the low half, so received bytes 0x34 then 0x12 give 0x1234.
			data1 = ((0xFF & data[0]) | (0xFF00 & (data[1] << 8)));
		}
		return data1;
	}

	int writeData(byte data_buffer[]) {
		return 0;
	}

	boolean writeWord(short address, short data) {
		boolean ret_val = false;
		int data1 = data & 0xffff;
		int address1 = address & 0xffff;
		// Data goes in the value field and the address in the index field; success means the
		// transfer returned 0.
		if (address < 1024)
			if (uDev.getConnection().controlTransfer(UsbConstants.USB_TYPE_VENDOR
					| UsbConstants.USB_DIR_OUT, 0x91, data1, address1,
					null, 0, 0) == 0)
				ret_val = true;
		return ret_val;
	}

	/**
	 * Writes words 0 to size - 1 and puts the checksum in word size, so data must hold at least
	 * size words. Returns false when any word write fails.
	 */
	boolean writeWithChecksum(int data[], int size) {
		int address, checksum, nomatch, mask;
		boolean written = true;

		address = 0;
		// The checksum starts at 0xAAAA. Each word is XORed in, then the result is rotated left
		// one bit within 16 bits. For example, a first word of 0 gives 0xAAAA, which rotates to
		// 0x5555.
		checksum = 0xAAAA;

		while (address < size) {
			// The `&=` keeps writing the remaining words after a failure but still reports false
			// at the end.
			written &= writeWord((short) address, (short) (data[address]));
			nomatch = checksum ^ (data[address]);
			mask = ((nomatch & 0x8000) >> 15);
			checksum = ((nomatch << 1) & 0xFFFF);
			checksum = ((checksum | mask) & 0xFFFF);
			address++;

			Log.d("FT_EE_Ctrl", "Entered WriteWord Checksum : " + checksum);
		}

		// The checksum goes into the word right after the data
		written &= writeWord((short) size, (short) checksum);
		return written;
	}

	byte[] readData(int bytes_to_read) {
		return null;
	}
	
	/**
	 * Returns the raw control-transfer result of the reset request.
	 */
	int resetDevice(){
		return uDev.getConnection().controlTransfer(UsbConstants.USB_TYPE_VENDOR
				| UsbConstants.USB_DIR_OUT, 0x92, 0x00, 0x00,
				null, 0, 0);
	}
}
