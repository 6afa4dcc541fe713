/*
 * Driver for one FTDI USB device opened by serial number through D2xxManager, created by
 * UsbDeviceScanner for each newly seen, recognized device. Each do-method maps directly onto one
 * FT_Device call; Driver supplies the threading and fault marking around them. Type name and
 * sensor type come from the device description matched in SensorType.
 */
package com.belvanor.device;

import android.app.Activity;

import com.ftdi.eeprom.D2xxManager;
import com.ftdi.eeprom.FT_Device;

public class FtdiDriver extends Driver {
	private final String           typeName;
	private final String           serialNumber;
	private final SensorType sensorType;
	/**
	 * Opened once in the constructor and used for the driver's whole life.
	 */
	private final FT_Device        device;

	/**
	 * All config values are set before manager.openBySerialNumber receives the config. Afterwards
	 * latencyTimer is narrowed to a byte, so 256 would send 0.
	 */
	FtdiDriver(D2xxManager manager, Activity activity, String typeName, SensorType sensorType, String serialNumber, int readTimeout, int maxBufferSize, int maxTransferSize, int latencyTimer) {
		this.typeName = typeName;
		this.serialNumber = serialNumber;
		this.sensorType = sensorType;
		D2xxManager.DriverParameters config = new D2xxManager.DriverParameters();
		config.setReadTimeout(readTimeout);
		config.setMaxBufferSize(maxBufferSize);
		config.setMaxTransferSize(maxTransferSize);
		device = manager.openBySerialNumber(activity, serialNumber, config);
		device.setLatencyTimer((byte) latencyTimer);
	}

	@Override public String getTypeName() {
		return typeName;
	}

	@Override public String getSerialNumber() {
		return serialNumber;
	}

	@Override protected void doSetDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		device.setDataCharacteristics(dataBits, stopBits, parity);
	}

	@Override public void doSetBitMode(byte mask, BitMode mode) {
		// Sends the BitMode ordinal as the mode byte, e.g. MPSSE is 2 and SyncBitBang is 3.
		device.setBitMode(mask, (byte) mode.ordinal());
	}

	@Override protected void doSetBaudRate(int baudRate) {
		device.setBaudRate(baudRate);
	}

	@Override public SensorType getSensorType() {
		return sensorType;
	}

	@Override public void doWriteData(byte[] data) {
		device.write(data);
	}

	/**
	 * Bytes read land in the caller's array; the count returned by the device is ignored.
	 */
	@Override public void doReadData(byte[] data) { device.read(data); }

	@Override protected void doWriteEeprom(byte[] data) {
		// A short write counts as failure; the thrown DriverException reaches DriverExecutor and
		// marks this driver faulted.
		if (device.eepromWriteUserArea(data) != data.length)
			throw new DriverException("EEPROM write failed");
	}

	@Override protected int doGetQueueStatus() { return device.getQueueStatus(); }

	@Override protected int getEepromSize() { return device.eepromGetUserAreaSize(); }

	/**
	 * Always reads the full user area, matching the padded length writeEeprom writes.
	 */
	@Override protected byte[] doReadEeprom() { return device.eepromReadUserArea(getEepromSize()); }

	@Override protected void doPurge() { device.purge(); }
}
