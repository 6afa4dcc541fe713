/*
 * Builds sensors the way the app does, for tests in this package. plug detaches any device under
 * the serial, attaches a new one with the given EEPROM layout (EepromLayout128 by default), runs a
 * UsbDeviceScanner once and keeps the components of the driver whose serial matches. The list
 * comes back filled because onAdded runs during refresh. serials feeds unplugAll and devices feeds
 * reply, which targets the latest device attached under a serial.
 */
package com.belvanor.device;

import android.app.Activity;

import com.ftdi.eeprom.D2xxManager;
import com.ftdi.eeprom.FT_Device;
import com.google.common.base.Function;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plugs stand-in modules in and joins them the way the app does: scanner, FtdiDriver, sensors. */
class Modules {
    private final List<String> serials = new ArrayList<>();
    private final Map<String, FT_Device> devices = new HashMap<>();

    List<CalibratedSensor> plug(String serial, String type, byte[] reply) {
        return plug(serial, type, reply, "EepromLayout128");
    }

    /** Attaches the module (again, if the serial was seen) and returns its fresh sensors. */
    List<CalibratedSensor> plug(final String serial, String type, byte[] reply, String layout) {
        // A serial plugged twice is listed twice, so unplugAll may detach it more than once.
        serials.add(serial);
        // Re-plugging a serial is how tests read a saved record into fresh sensors; the
        // calibration tests expect what was written before to be read after this.
        D2xxManager.detach(serial);
        devices.put(serial, D2xxManager.attach(serial, type, 0, reply, layout));
        UsbDeviceScanner scanner = new UsbDeviceScanner(Robolectric.buildActivity(Activity.class).get(), 1000, 65536, 65536, 16);
        final List<CalibratedSensor> sensors = new ArrayList<>();
        scanner.setOnAdded(new Function<Driver, Void>() {
            @Override
            public Void apply(Driver driver) {
                // Only the driver for this serial contributes, so other attached modules add no
                // sensors.
                if (driver.getSerialNumber().equals(serial)) {
                    sensors.addAll(driver.getComponents());
                }
                return null;
            }
        });
        scanner.refresh();
        return sensors;
    }

    /** Changes what the plugged module answers from now on. */
    void reply(String serial, byte[] reply) {
        devices.get(serial).setReply(reply);
    }

    void unplugAll() {
        for (String serial : serials) {
            D2xxManager.detach(serial);
        }
    }

    static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }
}
