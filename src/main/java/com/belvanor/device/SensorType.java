/*
 * Catalog of supported sensor devices, each constant listing the sensor classes it carries. Enum
 * construction resolves a constructor for every class and wraps it in a factory, so
 * Driver.getComponents can later build one sensor per class bound to a driver. The catalog is
 * looked up by display name, which UsbDeviceScanner matches against the USB device description.
 * Plain class entries use a (Driver) constructor; ModuleSpec entries use a (Driver, byte)
 * constructor and pass their channel number.
 */
package com.belvanor.device;

import com.google.common.base.Function;
import com.belvanor.protocol.frame.FrameBase;
import com.belvanor.sensor.CarbonDioxideReader;
import com.belvanor.sensor.CarbonDioxideSensor;
import com.belvanor.sensor.CarbonMonoxideChannel;
import com.belvanor.sensor.ChargeSensor;
import com.belvanor.sensor.ColorimeterSensor;
import com.belvanor.sensor.CompassProbe;
import com.belvanor.sensor.ConfigSensorA;
import com.belvanor.sensor.ConfigSensorB;
import com.belvanor.sensor.ConfigSensorC;
import com.belvanor.sensor.CurrentChannel;
import com.belvanor.sensor.DefaultAccelerometer;
import com.belvanor.sensor.DigitalTemperatureSensor;
import com.belvanor.sensor.DissolvedOxygenChannel;
import com.belvanor.sensor.DistanceSensor;
import com.belvanor.sensor.DistanceSensorB;
import com.belvanor.sensor.ForceSensor;
import com.belvanor.sensor.Galvanometer;
import com.belvanor.sensor.HalfSensorA;
import com.belvanor.sensor.HumiditySensor;
import com.belvanor.sensor.HumiditySensorB;
import com.belvanor.sensor.IlluminanceProbe;
import com.belvanor.sensor.IlluminanceSensor;
import com.belvanor.sensor.IonSelector;
import com.belvanor.sensor.LogSensorA;
import com.belvanor.sensor.LogSensorB;
import com.belvanor.sensor.MagneticFieldA;
import com.belvanor.sensor.MagneticFieldB;
import com.belvanor.sensor.MilliVoltageSensor;
import com.belvanor.sensor.ModeOneReader;
import com.belvanor.sensor.LogSensorC;
import com.belvanor.sensor.NitrogenOxideSensor;
import com.belvanor.sensor.OxygenSensor;
import com.belvanor.sensor.PressureProbe;
import com.belvanor.sensor.PressureSensor;
import com.belvanor.sensor.RotationSensor;
import com.belvanor.sensor.ShiftedSensorA;
import com.belvanor.sensor.TemperatureSensorB;
import com.belvanor.sensor.Thermistor;
import com.belvanor.sensor.TurbiditySensor;
import com.belvanor.sensor.VoltageChannelFirst;
import com.belvanor.sensor.VoltageChannelSecond;
import com.belvanor.sensor.VoltageRatioSensor;
import com.belvanor.sensor.VoltageSensor;
import com.belvanor.sensor.Voltmeter;
import com.belvanor.sensor.WeightSensor;
import com.belvanor.sensor.WindSensor;
import com.belvanor.sensor.YChannel;
import com.belvanor.sensor.ZChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SensorType {
	/**
	 * Plain-class form: moduleId 120, display name is the constant name, and each listed class is
	 * built with the driver alone.
	 */
	MS2(120, ModeOneReader.class, HumiditySensor.class, IlluminanceSensor.class, PressureSensor.class),
	MS2_UV(120, ModeOneReader.class, HumiditySensor.class, IlluminanceSensor.class, PressureSensor.class, VoltageRatioSensor.class),
	MS2_v2(CompassProbe.class, ConfigSensorA.class, HumiditySensorB.class, ConfigSensorB.class, IlluminanceProbe.class, PressureProbe.class, ConfigSensorC.class),
	ECO(ConfigSensorA.class, HumiditySensorB.class, ConfigSensorB.class, IlluminanceProbe.class, PressureProbe.class, ConfigSensorC.class),
	/**
	 * ModuleSpec form: each sensor is built with the driver and the given channel, e.g.
	 * ForceSensor gets channel 4.
	 */
	MS3(30,
		new ModuleSpec(ForceSensor.class, 4),
		new ModuleSpec(ShiftedSensorA.class, 4),
		new ModuleSpec(MagneticFieldA.class, 4),
		new ModuleSpec(LogSensorC.class, 4)),
	/**
	 * Explicit display name differs from the constant name, so lookup must use "MS4 A", not
	 * "MS4_A".
	 */
	MS4_A("MS4 A", 60,
		  new ModuleSpec(Voltmeter.class, 4),
		  new ModuleSpec(Galvanometer.class, 4),
		  new ModuleSpec(CurrentChannel.class, 5),
		  new ModuleSpec(LogSensorA.class, 6),
		  new ModuleSpec(Thermistor.class, 7)),
	MS4_B("MS4 B", 120, IlluminanceSensor.class),
	MS5(60,
		new ModuleSpec(IonSelector.class, 4),
		new ModuleSpec(MilliVoltageSensor.class, 5),
		new ModuleSpec(TemperatureSensorB.class, 6)),
	MS6(30,
		new ModuleSpec(Thermistor.class, 4),
		new ModuleSpec(TemperatureSensorB.class, 5)),
	MS7("MS7 A", 60,
		new ModuleSpec(Voltmeter.class, 4),
		new ModuleSpec(Galvanometer.class, 4),
		new ModuleSpec(CurrentChannel.class, 5),
		new ModuleSpec(TemperatureSensorB.class, 6)),
	ANEMOMETER(60, new ModuleSpec(WindSensor.class, 4), new ModuleSpec(DigitalTemperatureSensor.class, 4)),
	IONGAGE(60, new ModuleSpec(IonSelector.class, 4)),
	HumTemp(120, ModeOneReader.class, HumiditySensor.class),
	AtmPressure(120, PressureSensor.class),
	AmbLight(120, IlluminanceSensor.class),
	PRESS_ABS(20, new ModuleSpec(OxygenSensor.class, 4)),
	GAS(60, new ModuleSpec(HalfSensorA.class, 4)),
	CO(60, new ModuleSpec(CarbonMonoxideChannel.class, 4)),
	NOx(60, new ModuleSpec(NitrogenOxideSensor.class, 4)),
	SOUND(30, new ModuleSpec(LogSensorB.class, 4)),
	NOISE(30, new ModuleSpec(LogSensorA.class, 4)),
	MAGNETIC(30, new ModuleSpec(MagneticFieldB.class, 4)),
	CURRENT(30, new ModuleSpec(CurrentChannel.class, 4)),
	VOLTAGE_LOW(30, new ModuleSpec(VoltageSensor.class, 4)),
	VOLTAGE_HIGH(30, new ModuleSpec(VoltageChannelFirst.class, 4), new ModuleSpec(VoltageChannelSecond.class, 4)),
	DISS_O2(60, new ModuleSpec(DissolvedOxygenChannel.class, 4)),
	RANGE(60, new ModuleSpec(DistanceSensor.class, 4)),
	QMETER(60, new ModuleSpec(ChargeSensor.class, 4)),
	TURBIDITY(15, new ModuleSpec(TurbiditySensor.class, 4)),
	COLOR(15, new ModuleSpec(ColorimeterSensor.class, 4)),
	TURN(0, new ModuleSpec(RotationSensor.class, 4)),
	WEIGHT(0, new ModuleSpec(WeightSensor.class, 4)),
	// I2C sensors
	CO2_I2C(120, CarbonDioxideSensor.class),
	CO2_I2Cv2(120, CarbonDioxideReader.class),
	UV_I2C(120, VoltageRatioSensor.class),
	// VCP sensors
	COMPASS_VCP(CompassProbe.class),
	/**
	 * No module id here; getModuleId must not be called on these types.
	 */
	RANGE_VCP(DistanceSensorB.class),
	/**
	 * Three factories, so a driver of this type gets three components in this order.
	 */
	ACCEL_VCP(DefaultAccelerometer.class, YChannel.class, ZChannel.class),
	;

	/**
	 * Keyed by display name; filled only after every constant exists, so constructors must not
	 * touch it.
	 */
	private static Map<String, SensorType> BY_NAME = new HashMap<>();

	static {
		for (SensorType sensorType : SensorType.values())
			BY_NAME.put(sensorType.displayName, sensorType);
	}

	/**
	 * Returns null for an unknown name; UsbDeviceScanner skips such devices.
	 */
	public static SensorType fromDisplayName(String name) {
		return BY_NAME.get(name);
	}

	private String                             displayName;
	/**
	 * Null for the constants built without an id.
	 */
	private Byte                               moduleId;
	/**
	 * Filled in the order the constant lists its entries, repeats kept.
	 */
	private List<Class<? extends CalibratedSensor>>    moduleClasses = new ArrayList<>();
	private Function<Driver, ? extends CalibratedSensor>[] factories;

	/**
	 * Used by constants with neither id nor display name; the classes are passed on as plain
	 * specs.
	 */
	@SafeVarargs SensorType(Class<? extends CalibratedSensor>... moduleClasses) {
		initModule(name(), null, (Object[])moduleClasses);
	}

	/**
	 * Display name falls back to the constant's name().
	 */
	SensorType(int moduleId, Object... moduleClasses) {
		initModule(name(), moduleId, moduleClasses);
	}

	SensorType(String displayName, int moduleId, Object... moduleClasses) {
		initModule(displayName, moduleId, moduleClasses);
	}

	/**
	 * Pairs a sensor class with the channel byte passed to its constructor.
	 */
	private static class ModuleSpec {
		private final Class<? extends FrameBase> moduleClass;
		private final int                        channel;

		private ModuleSpec(Class<? extends FrameBase> moduleClass, int channel) {
			this.moduleClass = moduleClass;
			this.channel = channel;
		}
	}

	/**
	 * Resolves every constructor during enum initialization, so a missing one fails SensorType's
	 * initialization instead of a later sensor build.
	 */
	private void initModule(String displayName, Integer moduleId, Object... moduleClasses) {
		this.displayName = displayName;
		// Narrowed to a byte, so ids 0 to 127 keep their value.
		this.moduleId = moduleId != null ? moduleId.byteValue() : null;

		List<Function<Driver, CalibratedSensor>> factoryList = new ArrayList<>();
		for (final Object spec : moduleClasses) {
			final Class<? extends CalibratedSensor> moduleClass;
			// Anything not a ModuleSpec is taken to be a sensor class.
			if (spec instanceof ModuleSpec)
				moduleClass = ((ModuleSpec) spec).moduleClass;
			else
				moduleClass = (Class<? extends CalibratedSensor>) spec;

			this.moduleClasses.add(moduleClass);

			final Constructor<?> ctor;
			try {
				if (spec instanceof ModuleSpec)
					ctor = moduleClass.getDeclaredConstructor(Driver.class, byte.class);
				else
					ctor = moduleClass.getDeclaredConstructor(Driver.class);
				// Allows non-public sensor constructors to be called by the factory.
				ctor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw Exceptions.toRuntime(e);
			}

			// Each apply builds a new instance, so repeated calls give separate sensors.
			factoryList.add(new Function<Driver, CalibratedSensor>() {
				@Override public CalibratedSensor apply(Driver driver) {
					try {
						if (spec instanceof ModuleSpec) {
							// Channel narrowed to byte to match the (Driver, byte) constructor.
							byte channel = (byte) ((ModuleSpec) spec).channel;
							return (CalibratedSensor) ctor.newInstance(driver, channel);
						}
						return (CalibratedSensor) ctor.newInstance(driver);
					} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
						throw Exceptions.toRuntime(e);
					}
				}
			});
		}
		// Array order follows the constant's list, which fixes the order of Driver.getComponents.
		factories = factoryList.toArray(new Function[factoryList.size()]);
	}

	/**
	 * Unboxes the stored Byte, so calling this on a type without an id throws
	 * NullPointerException.
	 */
	public byte getModuleId() {
		return moduleId;
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<Class<? extends CalibratedSensor>> getModuleClasses() {
		return moduleClasses;
	}

	/**
	 * Returns the held array itself; writing into it changes the factories every driver of this
	 * type uses.
	 */
	public Function<Driver, ? extends CalibratedSensor>[] getFactories() {
		return factories;
	}
}
