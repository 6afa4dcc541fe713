/*
 * Keeps a user byte block in the free words at the end of the EEPROM after probing the chip with
 * address 0xC. `dataCapacity` reads the two halves of word 9 as halved lengths without rounding
 * up. The block start is found from that capacity in both `writeData` and `readData`. `writeData`
 * rewrites the whole image with `writeWithChecksum`.
 */
package com.ftdi.eeprom;

class SmallEepromLayout extends EepromController {
	SmallEepromLayout(UsbDeviceHandle dev) {
		super(dev);
		detectChip((byte) 0xC);
	}

	@Override
	int dataCapacity() {
		int temp, SizeOfMSCS = 0, SizeOfPCS = 0;
		temp = readWord((short) 0x9);
		SizeOfMSCS = (temp & 0xFF) / 2;
		SizeOfPCS = ((temp & 0xFF00) >> 8) / 2;
		SizeOfPCS += (SizeOfMSCS + 1);
		// For word 9 = 0x0A14 and 0x40 words: 20/2 = 10, then 5+10+1 = 16, so the capacity is
		// (64-16-1-1)*2 = 92 bytes.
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
		// With 92 bytes the start is 64-46-2 = 16, so the data fills words 16..61 and the checksum
		// lands in word 63.
		short offset = (short) (eepromSize - dataCapacity() / 2 - 1 - 1);
		for (int i = 0; i < data_buffer.length; i += 2) {
			int msb = (i + 1 < data_buffer.length) ? (data_buffer[i + 1] & 0xff) << 8 : 0;
			data[offset] = msb | (data_buffer[i] & 0xff);
			offset++;
		}
		// A zero in word 1 or word 2 skips the write and returns 0.
		if (data[1] != 0 && data[2] != 0)
			if (writeWithChecksum(data, eepromSize - 1))
				bytes_written = data_buffer.length;
		return bytes_written;
	}

	@Override
	byte[] readData(int bytes_to_read) {
		byte data_buffer[] = new byte[bytes_to_read];
		// A zero count or one above capacity gives null instead of a buffer.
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
}
