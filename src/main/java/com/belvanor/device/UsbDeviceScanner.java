/*
 * Scans attached FTDI USB devices for DeviceManager.refresh: newly seen devices whose description
 * names a SensorType get an FtdiDriver, stored by serial number and announced through onAdded. It
 * returns the serials of stored drivers that were not seen, which refresh then removes and purges.
 * The open settings passed in are handed unchanged to every FtdiDriver it creates.
 */
package com.belvanor.device;

import android.app.Activity;

import com.ftdi.eeprom.D2xxManager;

import java.util.ArrayList;
import java.util.List;

public class UsbDeviceScanner extends DeviceManager {
	private final Activity activity;
	private final int readTimeout;
	private final int maxBufferSize;
	private final int maxTransferSize;
	private final int latencyTimer;

	public UsbDeviceScanner(Activity activity, int readTimeout, int maxBufferSize, int maxTransferSize, int latencyTimer) {
		this.activity = activity;
		this.readTimeout = readTimeout;
		this.maxBufferSize = maxBufferSize;
		this.maxTransferSize = maxTransferSize;
		this.latencyTimer = latencyTimer;
	}

	@Override public List<String> discoverSerials() {
		// 연결된 장치 찾기 :
		// - 새로 연결된 장치를 추가하고 onAdded 콜백을 호출합니다.
		// - 사라진 장치의 시리얼 번호 목록을 반환합니다.
		D2xxManager manager;
		try {
			manager = D2xxManager.getInstance(activity);
		} catch (D2xxManager.D2xxException e) {
			throw Exceptions.toRuntime(e);
		}
		// Empty by default so the loop does nothing when no devices are reported.
		D2xxManager.FtDeviceInfoListNode[] deviceInfo = new D2xxManager.FtDeviceInfoListNode[0];
		int numDevices = manager.createDeviceInfoList(activity);
		if(numDevices > 0) {
			deviceInfo = new D2xxManager.FtDeviceInfoListNode[numDevices];
			manager.getDeviceInfoList(numDevices, deviceInfo);
		}
		// Starts with every known serial and strikes each one seen: known {A,B}, seen {A,C} leaves
		// [B] as gone.
		List<String> active = new ArrayList<String>(devices.keySet());
		for(D2xxManager.FtDeviceInfoListNode device : deviceInfo){
			String typeName = device.description;
			String serialNumber = device.serialNumber;
			active.remove(serialNumber);
			// The serial was already removed from active, so a device with nonzero flags counts as
			// present but is never added.
			if(device.flags != 0) continue;
			if(!devices.containsKey(serialNumber)) {
				// Unrecognized descriptions are skipped without being stored, so they are looked
				// up again on every scan.
				SensorType sensorType = SensorType.fromDisplayName(typeName);
				if (sensorType != null) {
					Driver driver = new FtdiDriver(manager, activity, typeName, sensorType, serialNumber, readTimeout, maxBufferSize, maxTransferSize, latencyTimer);
					devices.put(serialNumber, driver);
					onAdded.apply(driver);
				}
			}
		}
		// Only serials that were stored before this scan can appear here, not ones added during
		// it.
		return active;
	}
}
