/*
 * Keeps a user byte block in the words just below word 63 of an 80-word image. `dataCapacity`
 * subtracts string areas whose byte lengths sit in the high bytes of words 7, 8 and 9, plus 12
 * fixed words. `writeData` and `readData` compute the same start word from that capacity. Writes
 * run with the handle's index set to 0x77 and restored afterwards, both in `writeData` and in the
 * overridden `writeWord`.
 */
package com.ftdi.eeprom;

import android.hardware.usb.UsbConstants;

class Eeprom80WordAltLayout extends EepromController {
	private UsbDeviceHandle uDev;

	Eeprom80WordAltLayout(UsbDeviceHandle dev) {
		super(dev);
		uDev = dev;
	}

	@Override
	int dataCapacity() {
		int temp, SizeOfMSCS = 0, SizeOfPCS = 0;
		temp = readWord((short) 0x07);
		SizeOfMSCS = ((temp & 0xFF00) >> 8) / 2;
		temp = readWord((short) 0x08);
		SizeOfPCS = ((temp & 0xFF00) >> 8) / 2;
		SizeOfPCS += (SizeOfMSCS + 12);
		temp = readWord((short) 0x09);
		SizeOfMSCS = ((temp & 0xFF00) >> 8) / 2;
		// Take high bytes 0x10, 0x20 and 0x08 in words 7, 8 and 9: they give 8, then 16+8+12 = 36,
		// then 4, so the capacity is (63-36-1-4-1)*2 = 42 bytes.
		return (63 - SizeOfPCS - 1 - SizeOfMSCS - 1) * 2;
	}

	@Override
	int writeData(byte data_buffer[]) {
		int bytes_written = 0;
		if (data_buffer.length > dataCapacity())
			return bytes_written;
		int[] data = new int[80];
		for (short i = 0; i < 80; i++)
			data[i] = readWord(i);
		// With 42 bytes the start is 63-21-1 = 41, so the data fills words 41..61.
		// `writeWithChecksum` writes words 0..62 and the checksum in word 63.
		short offset = (short) ((63 - dataCapacity() / 2 - 1) & 0xffff);
		for (int i = 0; i < data_buffer.length; i += 2) {
			int msb = (i + 1 < data_buffer.length) ? (data_buffer[i + 1] & 0xff) << 8 : 0;
			data[offset] = msb | (data_buffer[i] & 0xff);
			offset++;
		}
		// Nothing is written unless words 1 and 2 read non-zero; then 0 is returned.
		if (data[1] != 0 && data[2] != 0) {
			byte old_index = uDev.getIndex();
			// The old index is put back once the checksum write returns, whether or not it
			// succeeded.
			uDev.setIndex((byte) 0x77);
			if (writeWithChecksum(data, 63))
				bytes_written = data_buffer.length;
			uDev.setIndex(old_index);
		}
		return bytes_written;
	}

	@Override
	boolean writeWord(short address, short data) {
		int data1 = data & 0xffff;
		int address1 = address & 0xffff;
		boolean ret_val = false;
		// Addresses of 1024 or more give false without any transfer. A return of 0 from the
		// zero-length control transfer counts as success.
		if (address < 1024) {
			byte old_index = uDev.getIndex();
			uDev.setIndex((byte) 0x77);
			if (uDev.getConnection().controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT, 0x91, data1, address1, null, 0, 0) == 0)
				ret_val = true;
			uDev.setIndex(old_index);
		}
		return ret_val;
	}

	@Override
	byte[] readData(int bytes_to_read) {
		byte data_buffer[] = new byte[bytes_to_read];
		if (bytes_to_read == 0 || bytes_to_read > dataCapacity())
			return null;
		// This is the same start word `writeData` uses, so reads return what was stored, two bytes
		// per word.
		short offset = (short) (63 - dataCapacity() / 2 - 1);
		for (int i = 0; i < bytes_to_read; i += 2) {
			int data = readWord(offset++);
			if (i + 1 < data_buffer.length)
				data_buffer[i + 1] = (byte) (data & 0xff);
			data_buffer[i] = (byte) ((data & 0xff00) >> 8);
		}
		return data_buffer;
	}
}
