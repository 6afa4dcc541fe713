package com.belvanor.device;

import android.app.Activity;

import com.ftdi.eeprom.b;

import java.util.ArrayList;
import java.util.List;

public class UsbDeviceScanner extends DeviceManager {
	private final Activity activity;
	private final int readTimeout;
	private final int writeTimeout;
	private final int latencyTimer;
	private final int bitMode;

	public UsbDeviceScanner(Activity activity, int readTimeout, int writeTimeout, int latencyTimer, int bitMode) {
		this.activity = activity;
		this.readTimeout = readTimeout;
		this.writeTimeout = writeTimeout;
		this.latencyTimer = latencyTimer;
		this.bitMode = bitMode;
	}

	@Override public List<String> discoverSerials() {
		// 연결된 장치 찾기 :
		// - 새로 연결된 장치를 추가하고 onAdded 콜백을 호출합니다.
		// - 사라진 장치의 시리얼 번호 목록을 반환합니다.
		b manager;
		try {
			manager = b.a(activity);
		} catch (b.a_2 e) {
			throw Exceptions.toRuntime(e);
		}
		// With no devices the array stays empty, so every known serial is reported as gone.
		b.c[] deviceInfo = new b.c[0];
		int numDevices = manager.b(activity);
		if(numDevices > 0) {
			deviceInfo = new b.c[numDevices];
			manager.a(numDevices, deviceInfo);
		}
		// Starts with every known serial. Each one seen below is struck off, leaving only the
		// vanished ones.
		List<String> active = new ArrayList<String>(devices.keySet());
		for(b.c device : deviceInfo){
			String typeName = device.h;
			String serialNumber = device.g;
			active.remove(serialNumber);
			// The serial was already removed from active, so a device with nonzero i counts as
			// present but is never added.
			if(device.i != 0) continue;
			if(!devices.containsKey(serialNumber)) {
				SensorType sensorType = SensorType.fromDisplayName(typeName);
				// Unknown type names give null and are skipped. onAdded fires only after the
				// driver is in the map.
				if (sensorType != null) {
					Driver driver = new FtdiDriver(manager, activity, typeName, sensorType, serialNumber, readTimeout, writeTimeout, latencyTimer, bitMode);
					devices.put(serialNumber, driver);
					onAdded.apply(driver);
				}
			}
		}
		return active;
	}
}
