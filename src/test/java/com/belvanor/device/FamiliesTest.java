/*
 * Checks how each module family's raw reply decodes into sensor values, joining modules as Modules
 * does and reading the returned sensors in list order. plug gives every call a new serial from the
 * static counter, so no plug reuses an earlier device. assertReads names the sensor's mode on
 * failure and allows 0.01 of error. Some families feed several sensors from one reply, and the
 * serial ones share one request, so the order of reads matters there.
 */
package com.belvanor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;


import com.belvanor.sensor.VoltageChannelFirst;
import com.belvanor.sensor.VoltageChannelSecond;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Each module family read the way the app joins it: scanner, FtdiDriver, the type's sensors. */
@RunWith(RobolectricTestRunner.class)
public class FamiliesTest {
    /**
     * Static so serials stay distinct across every test in the class.
     */
    private static int count;
    private final Modules modules = new Modules();

    @After
    public void unplug() {
        modules.unplugAll();
    }

    private List<CalibratedSensor> plug(String type, byte[] reply) {
        return modules.plug("FAM-" + type + "-" + (++count), type, reply);
    }

    private static void assertReads(float expected, CalibratedSensor sensor) {
        assertEquals(sensor.getMode().getName(), expected, sensor.read(), 0.01f);
    }

    @Test
    public void intAndTwelveBitFramesDecode() {
        // 0x0C80 is 3200; the second sensor shifts it right by 2 to 800 quarter degrees, which
        // reads 200.
        List<CalibratedSensor> ms6 = plug("MS6", new byte[]{0x0C, (byte) 0x80});
        assertReads(36.97f, ms6.get(0));
        assertReads(200f, ms6.get(1));
        // the thermocouple's 14-bit sample is signed: 0xFE70 >> 2 is -100 quarter degrees
        assertReads(-25f, plug("MS6", new byte[]{(byte) 0xFE, 0x70}).get(1));
    }

    @Test
    public void halfSelectFramesTakeTheirOwnSampleAndValuesClampToTheUnit() {
        // 200 and 4095 alternate: half one gives 200 × 0.2496 − 30.99 V, half two passes 100 V.
        List<CalibratedSensor> pair = plug("VOLTAGE_HIGH", new byte[]{0x01, (byte) 0x90, 0x1F, (byte) 0xFE});
        // VOLTAGE_HIGH yields one sensor per channel class, in the order the type lists them.
        assertEquals(VoltageChannelFirst.class, pair.get(0).getClass());
        assertEquals(VoltageChannelSecond.class, pair.get(1).getClass());
        // 200 × 0.2496 − 30.99 is about 18.93, within tolerance; 4095 gives about 991, far above
        // 100 V, so half two clamps to 100.
        assertReads(18.94f, pair.get(0));
        assertReads(100f, pair.get(1));
    }

    @Test
    public void shiftedFramesDecodeThirteenBits() {
        // (0x20 << 5) | (0x00 >> 3) = 1024 -> 1024 × 0.2496 − 30.99 kPa
        List<CalibratedSensor> ms3 = plug("MS3", new byte[]{0x20, 0x00});
        // 1024 × 0.2496 is 255.59, minus 30.99 leaves 224.60.
        assertEquals("Давление", ms3.get(1).getMode().getName());
        assertReads(224.62f, ms3.get(1));
        // identical samples have no spread: log(0) clamps to the bottom of the noise range
        assertReads(0f, ms3.get(3));
    }

    /**
     * 36864 × 245 / 65536 is 137.81, minus 122.5 leaves 15.31.
     */
    @Test
    public void threeByteFramesDecodeSixteenBits() {
        // (2 << 14) | (0x40 << 6) = 36864 -> 36864 × 245/65536 − 122.5 nC
        assertReads(15.31f, plug("QMETER", new byte[]{0x02, 0x40, 0x00}).get(0));
    }

    @Test
    public void distanceAndRotationRepeatTheirLastValueOn0xFF() {
        // Each read takes the next two bytes of the reply: the first frame gives 175, and the 0xFF
        // frame after it leaves that value in place.
        CalibratedSensor distance = plug("RANGE", new byte[]{0x03, (byte) 0xE8, (byte) 0xFF, 0x00}).get(0);
        assertReads(175f, distance);
        assertReads(175f, distance);
        // Rotation has a third frame of two zero bytes, which reads 0, so only the 0xFF frame
        // repeats.
        CalibratedSensor rotation = plug("TURN", new byte[]{0x04, (byte) 0xE2, (byte) 0xFF, 0x00, 0x00, 0x00}).get(0);
        assertReads(1000f, rotation);
        assertReads(1000f, rotation);
        assertReads(0f, rotation);
    }

    @Test
    public void i2cModulesReadTheirRegisters() {
        // One register reply feeds four sensors, checked in list order.
        List<CalibratedSensor> ms2 = plug("MS2", new byte[]{
                (byte) 0x80, 0x00, 0x66, 0x4C, 0x12, 0x05, 0x00, (byte) 0x80, 0x3E});
        assertReads(56.5f, ms2.get(0));
        assertReads(23.37f, ms2.get(1));
        assertReads(3.33f, ms2.get(2));
        assertReads(100f, ms2.get(3));
        assertReads(1280f, plug("UV_I2C", new byte[]{0x01, 0x00}).get(0));
    }

    @Test
    public void bothCarbonDioxideModulesRead500Ppm() {
        // 0x01F4 is 500; the second module's reply carries the same frame after seven leading zero
        // bytes.
        assertReads(500f, plug("CO2_I2C", new byte[]{0x21, 0x01, (byte) 0xF4, 0x00}).get(0));
        assertReads(500f, plug("CO2_I2Cv2", new byte[]{0, 0, 0, 0, 0, 0, 0, 0x21, 0x01, (byte) 0xF4, 0x00}).get(0));
    }

    @Test
    public void serialModulesShareOneRequest() {
        // Modules.ints packs each value as four big-endian bytes; 760 on the fifth sensor reads
        // 101.33 in the default unit.
        List<CalibratedSensor> eco = plug("ECO", Modules.ints(45, 21, 60, 300, 760, 1000));
        float[] expected = {45f, 21f, 60f, 300f, 101.33f, 1000f};
        for (int i = 0; i < expected.length; i++) {
            assertReads(expected[i], eco.get(i));
        }
        // 760 mm Hg is 1 atm and 1.01325 bar
        Mode pressure = eco.get(4).getMode();
        float[] atmAndBar = new float[2];
        for (int unit = 0; unit < 2; unit++) {
            // Indexes 1 and 3 of the unit list are the atm and bar entries checked below.
            pressure.setUnit(pressure.getUnits()[2 * unit + 1]);
            // the first sensor sends the request; each one after it takes its own value
            for (CalibratedSensor sensor : eco.subList(0, 5)) {
                // Only sensor 4's read stays in the array; the reads before it are needed because
                // sensor 0 issues the shared request.
                atmAndBar[unit] = sensor.read();
            }
        }
        // The first unit is restored before the assertions, so a failing one cannot leave the
        // pressure mode in another unit.
        pressure.setUnit(pressure.getUnits()[0]);
        assertEquals(1f, atmAndBar[0], 0.01f);
        assertEquals(1.01f, atmAndBar[1], 0.01f);
        List<CalibratedSensor> accel = plug("ACCEL_VCP", Modules.ints(100, -200, 1000));
        assertEquals("Акселерометр Y", accel.get(1).getMode().getName());
        assertReads(100f, accel.get(0));
        assertReads(-200f, accel.get(1));
        assertReads(1000f, accel.get(2));
    }

    @Test
    public void sensorTypesAreFoundByTheirDisplayName() {
        // Lookup matches the display name exactly: "MS7 A" maps to MS7, while the enum name
        // "MS4_A" and lower-case "ms6" find nothing.
        assertSame(SensorType.MS4_A, SensorType.fromDisplayName("MS4 A"));
        assertSame(SensorType.MS7, SensorType.fromDisplayName("MS7 A"));
        assertSame(SensorType.GAS, SensorType.fromDisplayName("GAS"));
        assertNull(SensorType.fromDisplayName("MS4_A"));
        assertNull(SensorType.fromDisplayName("ms6"));
        assertEquals(30, SensorType.MS3.getModuleId());
        assertEquals(Arrays.asList(VoltageChannelFirst.class, VoltageChannelSecond.class),
                SensorType.VOLTAGE_HIGH.getModuleClasses());
        try {
            SensorType.COMPASS_VCP.getModuleId();
            fail();
        } catch (NullPointerException expected) {
            // serial modules have no module id
        }
    }
}
