package com.belvanor.device;

import com.google.common.base.Function;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class DeviceManager {
	protected ConcurrentMap<String, Driver> devices = new
			ConcurrentHashMap<>();

	protected Function<Driver, Void> onAdded;
	protected Function<Driver, Void> onRemoved;

	protected abstract List<String> discoverSerials();

	public void refresh() {
		// No driver is passed, so a failure here marks nothing as faulted. The purge calls inside
		// run inline, because this task is already on the driver thread.
		DriverExecutor.runOnDriverThread(null, new Runnable() {
			@Override public void run() {
				// 새로 고 침 장치 상태 :
				// - 사라진 장치를 목록에서 제거하고 onRemoved
				//   콜백을 발생 시키십시오.
				// - 오류가 난 장치를 목록에서 제거하고 onRemoved
				//   콜백을 실행하십시오.
				for (String serialNumber : discoverSerials()) {
					// Each serial from discoverSerials is one that is no longer present. onRemoved
					// runs before purge.
					Driver driver = devices.remove(serialNumber);
					onRemoved.apply(driver);
					driver.purge();
				}
				// ConcurrentHashMap iteration tolerates removal during the loop.
				for (Map.Entry<String, Driver> entry : devices.entrySet()) {
					Driver driver = entry.getValue();
					if (driver.faulted) {
						devices.remove(entry.getKey());
						onRemoved.apply(driver);
						driver.purge();
					}
				}
			}
		});
	}

	/**
	 * onAdded and onRemoved must be set before refresh, which calls them without null checks.
	 */
	public void setOnAdded(Function<Driver, Void> callback) {
		// 드라이버 추가시 콜백을 설정합니다.
		onAdded = callback;
	}

	public void setOnRemoved(Function<Driver, Void> callback) {
		// 드라이버 삭제시 콜백을 설정합니다.
		onRemoved = callback;
	}
}
