/*
 * Base for device drivers: each public operation wraps an abstract do-method in a task passed to
 * DriverExecutor, which runs it on the single driver thread and blocks the caller until it
 * finishes, so operations made through these methods run one at a time. A failure inside such a
 * task sets faulted, which DeviceManager.refresh checks to drop and purge the driver. Subclasses
 * supply the raw device calls and the SensorType, whose factories build the calibrated components
 * on first request.
 */
package com.belvanor.device;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

// 장치 핸들을 감싸고 모든 작업을 드라이버 스레드에서 실행하는 기본 클래스.
public abstract class Driver {
	/**
	 * Set by DriverExecutor when a task for this driver throws or its wait fails; once set,
	 * nothing here clears it.
	 */
	boolean                        faulted;
	private List<CalibratedSensor> components          = new ArrayList<>();
	/**
	 * Set before the load task runs, so components are loaded at most once even if a factory
	 * throws.
	 */
	private boolean                componentsLoaded   = false;
	/**
	 * Never reset, so runOnce runs its task at most once per driver.
	 */
	private boolean                running            = false;

	/**
	 * Constant order matters: FtdiDriver sends each constant's ordinal as the mode byte, so Reset
	 * is 0 and SyncFIFO is 7.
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

	public void writeData(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doWriteData(data);
			}
		});
	}

	/**
	 * The device fills data in place; since the call waits for the task, the array is filled when
	 * this returns.
	 */
	public void readData(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doReadData(data);
			}
		});
	}

	/**
	 * Rejects data larger than the device's user area, then swaps each byte pair and zero-pads to
	 * the full size before writing.
	 */
	public void writeEeprom(final byte[] data) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				int size = getEepromSize();
				if (data.length > size)
					throw new DriverException("data size shouldn't be larger than EEPROM user area size");
				byte[] paddedData = new byte[size];
				// 바이트 쌍마다 순서를 바꿔서 채웁니다.
				for (int i = 0; i < data.length; i += 2) {
					// For an odd length the last byte has no partner, so it goes to the odd slot
					// and the even slot stays zero: data {1,2,3} with size 4 gives {2,1,0,3};
					// {1,2} gives {2,1,0,0}.
					if (i + 1 < data.length)
						paddedData[i] = data[i + 1];
					paddedData[i + 1] = data[i];
				}
				doWriteEeprom(paddedData);
			}
		});
	}

	/**
	 * Returns the whole user area as the subclass reads it, with no pair swapping undone.
	 */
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

	public void setDataCharacteristics(final byte dataBits, final byte stopBits, final byte parity) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doSetDataCharacteristics(dataBits, stopBits, parity);
			}
		});
	}

	public void setBitMode(final byte mask, final BitMode mode) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doSetBitMode(mask, mode);
			}
		});
	}

	public void setBaudRate(final int baudRate) {
		DriverExecutor.runOnDriverThread(this, new Runnable() {
			@Override public void run() {
				doSetBaudRate(baudRate);
			}
		});
	}

	public int getQueueStatus() {
		return DriverExecutor.callOnDriverThread(this, new Callable<Integer>() {
			@Override
			public Integer call() {
				return doGetQueueStatus();
			}
		});
	}

	protected abstract void doPurge();
	protected abstract void doWriteData(byte[] data);
	protected abstract void doReadData(byte[] data);
	protected abstract void doWriteEeprom(byte[] data);

	/**
	 * Size of the EEPROM user area; writeEeprom uses it both as the upper limit and as the padded
	 * length.
	 */
	protected abstract int getEepromSize();
	protected abstract byte[] doReadEeprom();
	protected abstract int doGetQueueStatus();

	protected abstract void doSetDataCharacteristics(byte dataBits, byte stopBits, byte parity);

	protected abstract void doSetBitMode(byte mask, BitMode mode);

	protected abstract void doSetBaudRate(int baudRate);

	public abstract String getSerialNumber();

	public abstract String getTypeName();

	public abstract SensorType getSensorType();

	/**
	 * Builds the components lazily by applying every factory of getSensorType() to this driver on
	 * the driver thread; factories returning null are skipped.
	 */
	public final List<CalibratedSensor> getComponents() {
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
		// Callers get a read-only view of the same list, not a copy.
		return Collections.unmodifiableList(components);
	}

	/**
	 * Guards only with a plain flag; a later call returns at once even if the first run threw.
	 */
	public void runOnce(Runnable r) {
		if(running) return;
		running = true;
		r.run();
	}
}
