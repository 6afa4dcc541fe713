package com.belvanor.device;

import android.app.Activity;

import com.ftdi.eeprom.b;
import com.ftdi.eeprom.d;

public class FtdiDriver extends Driver {
	private final String           typeName;
	private final String           serialNumber;
	private final SensorType sensorType;
	private final d                device;

	/**
	 * All config values are set before manager.a receives the config. Afterwards bitMode is
	 * narrowed to a byte, so 256 would send 0.
	 */
	FtdiDriver(b manager, Activity activity, String typeName, SensorType sensorType, String serialNumber, int readTimeout, int writeTimeout, int latencyTimer, int bitMode) {
		this.typeName = typeName;
		this.serialNumber = serialNumber;
		this.sensorType = sensorType;
		b.b_2 config = new b.b_2();
		config.d(readTimeout);
		config.a(writeTimeout);
		config.b(latencyTimer);
		device = manager.a(activity, serialNumber, config);
		device.a((byte) bitMode);
	}

	@Override public String getTypeName() {
		return typeName;
	}

	@Override public String getSerialNumber() {
		return serialNumber;
	}

	@Override protected void doWriteBytes(byte first, byte second, byte third) {
		device.a(first, second, third);
	}

	/**
	 * Sends the enum position, so BitMode declaration order defines the byte written.
	 */
	@Override public void doWriteMode(byte index, BitMode mode) {
		device.a(index, (byte) mode.ordinal());
	}

	@Override protected void doWriteValue(int value) {
		device.a(value);
	}

	@Override public SensorType getSensorType() {
		return sensorType;
	}

	@Override public void doWriteData(byte[] data) {
		device.b(data);
	}

	@Override public void doWriteRaw(byte[] data) { device.a(data); }

	@Override protected void doWriteEeprom(byte[] data) {
		if (device.c(data) != data.length)
			throw new DriverException("EEPROM write failed");
	}

	@Override protected int doGetLatency() { return device.h(); }

	@Override protected int getEepromSize() { return device.j(); }

	/**
	 * Reads exactly getEepromSize() bytes, the same size writeEeprom pads to.
	 */
	@Override protected byte[] doReadEeprom() { return device.b(getEepromSize()); }

	@Override protected void doPurge() { device.f(); }
}
