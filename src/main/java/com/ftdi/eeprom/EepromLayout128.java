/*
 * Handles a chip fixed at 0x80 words and type 1, set in the constructor without probing.
 * `dataCapacity`, `writeData` and `readData` locate the user block as the other layouts do. Its
 * write path is `writeWithChecksumSkippingGap`, which leaves words 0x12..0x3F unwritten and out of
 * the checksum. The `uDev` field is static, so it holds the handle of the most recently
 * constructed instance.
 */
package com.ftdi.eeprom;

class EepromLayout128 extends EepromController {
	private static UsbDeviceHandle uDev;

	EepromLayout128(UsbDeviceHandle dev) {
		super(dev);
		uDev = dev;
		eepromSize = 0x80;
		chipType = 1;
	}

	@Override
	int dataCapacity() {
		int temp, SizeOfMSCS = 0, SizeOfPCS = 0;
		temp = readWord((short) 0x9);
		SizeOfMSCS = (temp & 0xFF) / 2;
		SizeOfPCS = ((temp & 0xFF00) >> 8) / 2;
		SizeOfPCS += (SizeOfMSCS + 1);
		// For word 9 = 0x0A14: MSCS is 20/2 = 10, PCS is 5+10+1 = 16, and the capacity is
		// (128-16-1-1)*2 = 220 bytes.
		return (eepromSize - SizeOfPCS - 1 - 1) * 2;
	}

	@Override
	int writeData(byte data_buffer[]) {
		int bytes_written = 0;
		if (data_buffer.length > dataCapacity())
			return bytes_written;
		int[] data = new int[eepromSize];
		for (short i = 0; i < eepromSize; i++)
			data[i] = readWord(i);
		// The start word is 0x80 minus half the capacity minus 2, so `readData` finds the block at
		// the same place.
		short offset = (short) (eepromSize - dataCapacity() / 2 - 1 - 1);
		for (int i = 0; i < data_buffer.length; i += 2) {
			int msb = (i + 1 < data_buffer.length) ? (data_buffer[i + 1] & 0xff) << 8 : 0;
			data[offset] = msb | (data_buffer[i] & 0xff);
			offset++;
		}
		// The image is written only when words 1 and 2 read non-zero; the checksum goes in word
		// 0x7F.
		if (data[1] != 0 && data[2] != 0)
			if (writeWithChecksumSkippingGap(data, eepromSize - 1))
				bytes_written = data_buffer.length;
		return bytes_written;
	}

	@Override
	byte[] readData(int bytes_to_read) {
		byte data_buffer[] = new byte[bytes_to_read];
		if (bytes_to_read == 0 || bytes_to_read > dataCapacity())
			return null;
		short offset = (short) (eepromSize - dataCapacity() / 2 - 1 - 1);
		for (int i = 0; i < bytes_to_read; i += 2) {
			int data = readWord(offset++);
			if (i + 1 < data_buffer.length)
				data_buffer[i + 1] = (byte) (data & 0xff);
			data_buffer[i] = (byte) ((data & 0xff00) >> 8);
		}
		return data_buffer;
	}

	/**
	 * size must be above 0 and either below 0x12 or at least 0x40, because the loop stops only
	 * when address equals size exactly. The checksum goes in word size. Returns false when any
	 * word write fails.
	 */
	boolean writeWithChecksumSkippingGap(int data[], int size) {
		int address, checksum, nomatch, mask;
		boolean written = true;

		address = 0;
		checksum = 0xAAAA;

		while (true) {
			// Each word is masked to 16 bits before it is written and before it enters the
			// checksum.
			written &= writeWord((short) address, (short) (data[address] & 0xffff));
			nomatch = checksum ^ (data[address] & 0xFFFF);
			// This tests the top bit, so it yields the bit rotated out on the shift left.
			mask = ((nomatch & 0x8000) > 0 ? 1 : 0);
			checksum = ((nomatch << 1) & 0xFFFF);
			checksum = ((checksum | mask) & 0xFFFF);
			address++;

			// Words 0x12 to 0x3F are skipped
			if (address == 0x12) {
				address = 0x40;
			}

			if (address == size) {
				break;
			}
		}

		written &= writeWord((short) size, (short) checksum);
		return written;
	}
}
