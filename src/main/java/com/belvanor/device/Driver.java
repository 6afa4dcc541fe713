package com.belvanor.device;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

// 장치 핸들을 감싸고 모든 작업을 드라이버 스레드에서 실행하는 기본 클래스.
public abstract class Driver {
	/**
	 * Set by DriverExecutor when a task for this driver throws. DeviceManager.refresh drops
	 * drivers with this flag.
	 */
	boolean                        faulted;
	private List<CalibratedSensor> components          = new ArrayList<>();
	private boolean                componentsLoaded   = false;
	private boolean                running            = false;

	/**
	 * FtdiDriver sends ordinal(), so declaration order is the value sent (Reset 0, MPSSE 2).
	 * Reordering changes the bytes.
	 */
	public enum BitMode {
		Reset,
		AsyncBitBang,
		MPSSE,
		SyncBitBang,
		MCUHost,
		FastSerial,
		CBUSBitBang,
		SyncFIFO,
	}

	/**
	 * Each public operation runs its do* method on the single driver thread and waits for it.
	 */
	public void writeData(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteData(data);
			}
		});
	}

	public void writeRaw(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteRaw(data);
			}
		});
	}

	public void writeEeprom(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				int size = getEepromSize();
				if (data.length > size)
					throw new DriverException("data size shouldn't be larger than EEPROM user area size");
				// The output is always getEepromSize() bytes with each pair swapped, and bytes
				// past data stay zero. For example, {1,2,3} becomes {2,1,0,3,0,...}.
				byte[] paddedData = new byte[size];
				// 바이트 쌍마다 순서를 바꿔서 채웁니다.
				for (int i = 0; i < data.length; i += 2) {
					if (i + 1 < data.length)
						paddedData[i] = data[i + 1];
					paddedData[i + 1] = data[i];
				}
				doWriteEeprom(paddedData);
			}
		});
	}

	public byte[] readEeprom() {
		return DriverExecutor.callOnDriverThread(this, new Callable<byte[]>() {
			@Override
			public byte[] call() {
				return doReadEeprom();
			}
		});
	}

	public void purge() {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doPurge();
			}
		});
	}

	public void writeBytes(final byte first, final byte second, final byte third) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteBytes(first, second, third);
			}
		});
	}

	public void writeMode(final byte index, final BitMode mode) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteMode(index, mode);
			}
		});
	}

	public void writeValue(final int value) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteValue(value);
			}
		});
	}

	public int getLatency() {
		return DriverExecutor.callOnDriverThread(this, new Callable<Integer>() {
			@Override
			public Integer call() {
				return doGetLatency();
			}
		});
	}

	protected abstract void doPurge();
	protected abstract void doWriteData(byte[] data);
	protected abstract void doWriteRaw(byte[] data);
	protected abstract void doWriteEeprom(byte[] data);

	protected abstract int getEepromSize();
	protected abstract byte[] doReadEeprom();
	protected abstract int doGetLatency();

	protected abstract void doWriteBytes(byte first, byte second, byte third);

	protected abstract void doWriteMode(byte index, BitMode mode);

	protected abstract void doWriteValue(int value);

	public abstract String getSerialNumber();

	public abstract String getTypeName();

	public abstract SensorType getSensorType();

	public final List<CalibratedSensor> getComponents() {
		// The flag is set before loading, so loading runs at most once. If a factory throws, later
		// calls return only what was already added.
		if (!componentsLoaded) {
			componentsLoaded = true;
			DriverExecutor.runOnDriverThread(this, new Runnable() {
				@Override public void run() {
					for (Function<Driver, ? extends CalibratedSensor> factory : getSensorType().getFactories()) {
						CalibratedSensor component = factory.apply(Driver.this);
						if (component != null)
							components.add(component);
					}
				}
			});
		}
		// A read-only view of the live list. Null results from factories are never added.
		return Collections.unmodifiableList(components);
	}

	/**
	 * Runs r only on the first call for this driver, because running is never reset.
	 */
	public void runOnce(Runnable r) {
		if(running) return;
		running = true;
		r.run();
	}
}
