/*
 * Exercises calibration on sensors built by Modules, without Main: addCalibrationPoint pairs the
 * module's current raw sample with a real value, and reply changes that sample between calls.
 * saveCalibration writes a record through the sensor's driver, and plugging the same serial again
 * yields fresh sensors that load it, which is how reloading is checked. The @After step detaches
 * every serial plugged.
 */
package com.belvanor.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.belvanor.sensor.IonSelector.IonType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Calibration tables and their EEPROM record, on stand-in colorimeter and ion modules. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationRulesTest {
    private final Modules modules = new Modules();

    @After
    public void unplug() {
        modules.unplugAll();
    }

    /** A three-byte frame whose 16-bit sample is raw. */
    private static byte[] sample(int raw) {
        return new byte[]{(byte) (raw >> 14), (byte) (raw >> 6), (byte) (raw << 2)};
    }

    @Test
    public void pointsInterpolateBetweenAndExtrapolateBeyond() {
        // Points (10, 25) and (30, 65) give slope 2 and offset 5: raw 20 reads 45 between them,
        // raws 40 and 0 read 85 and 5 beyond them, and a third point is refused.
        CalibratedSensor sensor = modules.plug("RULE-1", "COLOR", sample(10)).get(0);
        sensor.addCalibrationPoint(25);
        modules.reply("RULE-1", sample(30));
        sensor.addCalibrationPoint(65);

        assertEquals(65f, sensor.read(), 0.001f);
        modules.reply("RULE-1", sample(20));
        assertEquals(45f, sensor.read(), 0.001f);
        modules.reply("RULE-1", sample(40));
        assertEquals(85f, sensor.read(), 0.001f);
        modules.reply("RULE-1", sample(0));
        assertEquals(5f, sensor.read(), 0.001f);
        try {
            sensor.addCalibrationPoint(90);
            fail();
        } catch (DriverException expected) {
            assertEquals("can't submit more than 2 calibration values", expected.getMessage());
        }
    }

    @Test
    public void theDefaultPhTableFindsItsSegment() {
        // Raws 91, 250 and 400 are each meant to fall in a different segment of the default pH
        // table.
        CalibratedSensor ion = modules.plug("RULE-PH", "IONGAGE", sample(91)).get(0);
        ion.setMode(IonType.pH);
        assertEquals(5.436f, ion.read(), 0.001f);
        modules.reply("RULE-PH", sample(250));
        assertEquals(2.722f, ion.read(), 0.001f);
        modules.reply("RULE-PH", sample(400));
        assertEquals(0.117f, ion.read(), 0.001f);
    }

    @Test
    public void aVersionTwoRecordWithScaleAndOffsetIsLoadedAndKept() {
        CalibratedSensor sensor = modules.plug("RULE-2", "COLOR", sample(10)).get(0);
        ByteBuffer record = ByteBuffer.allocate(12);
        // Version 2, flag 1 for scale and offset present, scale 2 and offset 5 as big-endian
        // floats, then two zero bytes, 12 in all; raw 10 then reads 2 × 10 + 5 = 25.
        record.put((byte) 2).put((byte) 1).putFloat(2f).putFloat(5f).put((byte) 0).put((byte) 0);
        sensor.getChannel().writeEeprom(record.array());

        // Plugging the serial again rebuilds the sensor from the module, so its value comes from
        // the written record.
        sensor = modules.plug("RULE-2", "COLOR", sample(10)).get(0);
        assertEquals(25f, sensor.read(), 0.001f);
        // Saving must rewrite the same 12 bytes, so a loaded scale and offset survives a save.
        sensor.saveCalibration();
        assertArrayEquals(record.array(), Arrays.copyOf(sensor.getChannel().readEeprom(), 12));
    }

    @Test
    public void aSavedTableIsReadBackUnderTheModeItNames() {
        // The unit lives on the shared IonType.Ca constant, which SettingsTest changes, so it is
        // reset to the first unit first.
        IonType.Ca.setUnit(IonType.Ca.getUnits()[0]);
        CalibratedSensor ion = modules.plug("RULE-CA", "IONGAGE", sample(10)).get(0);
        ion.setMode(IonType.Ca);
        // Points (10, 1) and (20, 3); after reloading, raw 15 falls halfway and reads 2.
        ion.addCalibrationPoint(1);
        modules.reply("RULE-CA", sample(20));
        ion.addCalibrationPoint(3);
        ion.saveCalibration();
        byte[] saved = ion.getChannel().readEeprom();
        // version 2, no scale and offset, mode Ca (2), two points; the last 8 of 28 bytes stay zero
        assertArrayEquals(new byte[]{2, 0, 2, 2}, Arrays.copyOf(saved, 4));
        assertArrayEquals(new byte[8], Arrays.copyOfRange(saved, 20, 28));

        // This new sensor had no setMode call, so Ca comes back from the record alone.
        ion = modules.plug("RULE-CA", "IONGAGE", sample(15)).get(0);
        assertSame(IonType.Ca, ion.getMode());
        assertEquals(2f, ion.read(), 0.001f);
        // After clearing, the sensor shows the raw value itself: raw 4 reads 4.
        ion.clearCalibration();
        modules.reply("RULE-CA", sample(4));
        assertEquals(4f, ion.read(), 0.001f);
    }

    @Test
    public void savedPointsComeBackOnEveryChipLayout() {
        for (String layout : new String[]{"SmallEepromLayout", "AltEepromLayout", "EepromLayout128",
                "Eeprom80WordLayout", "Eeprom80WordAltLayout"}) {
            String serial = "RULE-" + layout;
            // The layout name picks the chip's EEPROM layout and doubles as the assertion message;
            // on each layout points (10, 20) and (30, 60) must bring raw 40 back as 80.
            CalibratedSensor sensor = modules.plug(serial, "COLOR", sample(10), layout).get(0);
            sensor.addCalibrationPoint(20);
            modules.reply(serial, sample(30));
            sensor.addCalibrationPoint(60);
            sensor.saveCalibration();

            sensor = modules.plug(serial, "COLOR", sample(40), layout).get(0);
            assertEquals(layout, 80f, sensor.read(), 0.001f);
        }
    }

    @Test
    public void eepromWritesSwapEachPairAndRefuseMoreThanTheUserArea() {
        Driver driver = modules.plug("RULE-3", "COLOR", sample(10)).get(0).getChannel();
        // Three bytes come back as 1, 2, 3 plus a zero pad, and the read returns the whole
        // 124-byte user area of EepromLayout128; 125 bytes is one more and is refused.
        driver.writeEeprom(new byte[]{1, 2, 3});
        byte[] back = driver.readEeprom();
        assertEquals(124, back.length);
        assertArrayEquals(new byte[]{1, 2, 3, 0}, Arrays.copyOf(back, 4));
        try {
            driver.writeEeprom(new byte[125]);
            fail();
        } catch (DriverException expected) {
            assertEquals("data size shouldn't be larger than EEPROM user area size", expected.getMessage());
        }
    }
}
