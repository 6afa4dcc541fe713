/*
 * Checks what Main's per-sensor settings and calibration dialogs do to the grid, header, toasts
 * and the module's EEPROM, driving everything through Screen as a user would. Each test plugs one
 * module with open, which also starts Main and waits for the expected sensor count, then taps
 * controls inside dialogs found with ShadowDialog. The screen field is shared with the @After
 * step, which stops polling and destroys the activity before every plugged serial is detached.
 * readOnce takes one fresh reading, so grid values reflect the latest mode, unit or calibration
 * change.
 */
package com.belvanor.belvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvanor.device.CalibratedSensor;
import com.ftdi.eeprom.D2xxManager;
import com.ftdi.eeprom.FT_Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Screen screen;

    @Before
    public void register() {
        // Without a stored teacher id Main would open the registration form instead of the grid.
        Screen.registered();
    }

    @After
    public void unplug() {
        if (screen != null) {
            screen.close();
        }
        Screen.unplugAll();
    }

    /** Plugs the module in, opens Main and waits for its sensors. */
    private FT_Device open(String serial, String type, byte[] reply, int sensors) {
        FT_Device module = Screen.plug(serial, type, 0, reply);
        screen = Screen.startWith(sensors);
        return module;
    }

    private Dialog settings(int position) {
        // The settings button sits inside the grid cell; after the click and an idle, the newest
        // dialog ShadowDialog knows is the one returned.
        screen.cell(position).findViewById(R.id.idSensorSettings).performClick();
        Screen.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the sensor's calibration from its settings. */
    private Dialog calibration(int position) {
        // The calibrate entry opens a second dialog, so getLatestDialog now returns the
        // calibration dialog rather than the settings one.
        settings(position).findViewById(R.id.idSettingsCalibrateContainer).performClick();
        Screen.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the real value and taps Add. */
    private static void addPoint(Dialog calibration, String real) {
        ((EditText) calibration.findViewById(R.id.edCalibrationValue)).setText(real);
        // Add pairs the typed real value with the module's current reply, which is why callers
        // change the reply between points.
        calibration.findViewById(R.id.idCalibrationAdd).performClick();
    }

    private void readOnce() {
        // Counting rows first makes the wait need a reading taken after this call, not one left
        // from earlier polling; stopping afterwards keeps the shown value fixed for the
        // assertions.
        int before = screen.rows().size();
        screen.tapStartStop();
        screen.waitForReadings(before + 1);
        screen.tapStartStop();
    }

    /** A three-byte frame whose 16-bit sample is raw. */
    private static byte[] sample(int raw) {
        // Bits 14–15 go in the first byte, bits 6–13 in the second and bits 0–5 in the top six
        // bits of the third; raw 40 gives {0, 0, 160}.
        return new byte[]{(byte) (raw >> 14), (byte) (raw >> 6), (byte) (raw << 2)};
    }

    @Test
    public void modeAndUnitChangeWhatTheScreenShows() {
        // Uncalibrated raw 2 shows as 2 in pX, so spinner position 2 (calcium ions) and its first
        // unit can be checked straight from the grid.
        open("SET-1", "IONGAGE", sample(2), 1);
        Dialog dialog = settings(0);
        ((Spinner) dialog.findViewById(R.id.edSettingsTypeSpinner)).setSelection(2);
        Screen.idle();
        assertEquals("Ионы кальция", screen.name(0));
        assertEquals("pX", screen.units(0));

        ((Spinner) dialog.findViewById(R.id.edSettingsUnitSpinner)).setSelection(1);
        Screen.idle();
        readOnce();

        assertEquals("мМоль/л", screen.units(0));
        assertEquals("Ионы кальция мМоль/л", screen.header());
        // pX 2 is 10^-2 mol/l
        assertEquals("10.00", screen.value(0));
        ((Spinner) dialog.findViewById(R.id.edSettingsUnitSpinner)).setSelection(0);
        // The unit spinner goes back to its first entry because the chosen unit is kept on the ion
        // mode itself (IonType has setUnit), so it would otherwise carry into later tests.
        Screen.idle();
    }

    @Test
    public void theManualOpensAtTheSensorsPage() {
        // An MS6 module yields two sensors; the info entry opens a dialog whose content holds a
        // WebView, which must have loaded the thermistor manual page for sensor 0.
        open("SET-2", "MS6", new byte[]{0x0C, (byte) 0x80}, 2);
        settings(0).findViewById(R.id.idSettingsSensorInfo).performClick();
        Screen.idle();

        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(0);
        assertEquals("http://www.vendor.example/Manuals/Thermistor.php", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDisabledSensorLeavesTheGridAndAnotherIsSelected() {
        // Disabling sensor 0 closes the dialog and removes it from the grid; the second voltage
        // channel moves to position 0 and the header follows it, so the selection moved there.
        open("SET-3", "VOLTAGE_HIGH", new byte[]{0x01, (byte) 0x90, 0x03, 0x20}, 2);
        Dialog dialog = settings(0);
        dialog.findViewById(R.id.idSettingsDisableContainer).performClick();
        Screen.idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, screen.sensorCount());
        assertEquals("Напряжение (2)", screen.name(0));
        assertEquals("Напряжение (2) В", screen.header());
    }

    @Test
    public void calibrationIsSavedToTheModuleAndLoadedOnReconnect() {
        // Points (raw 10, 20) and (raw 30, 60) give slope 2 and offset 0, so raw 40 reads 2 × 40 =
        // 80.00 before and after the module is unplugged and attached again.
        FT_Device module = open("SET-4", "COLOR", sample(10), 1);
        Dialog calibration = calibration(0);
        addPoint(calibration, "20");
        module.setReply(sample(30));
        addPoint(calibration, "60");
        calibration.findViewById(R.id.idCalibrationSave).performClick();
        Screen.idle();
        assertFalse(calibration.isShowing());

        module.setReply(sample(40));
        readOnce();
        assertEquals("80.00", screen.value(0));

        D2xxManager.detach("SET-4");
        // Detaching alone is not seen by Main; the broadcast makes it drop the sensor, and the
        // wait confirms the grid empties before the module returns.
        screen.sendDetached();
        Screen.waitFor(() -> screen.sensorCount() == 0);
        D2xxManager.attach("SET-4", "COLOR", sample(40));
        screen.controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Screen.waitFor(() -> screen.sensorCount() == 1);
        // The grid emptied before this sensor appeared, so 80.00 here depends on the calibration
        // being loaded from the module on reconnect.
        readOnce();
        assertEquals("80.00", screen.value(0));
    }

    @Test
    public void aSaveTheModuleCannotTakeShowsWhyAndKeepsTheDialog() {
        FT_Device module = open("SET-8", "COLOR", sample(10), 1);
        // string sizes that leave 20 bytes of user area, less than a two-point record
        module.getConnection().controlTransfer(0, 0x91, 0x00E6, 9, null, 0, 0);
        Dialog calibration = calibration(0);
        addPoint(calibration, "20");
        module.setReply(sample(30));
        addPoint(calibration, "60");
        // The toast carries the driver's size message and the dialog stays open, so the points are
        // kept for another try.
        calibration.findViewById(R.id.idCalibrationSave).performClick();
        assertEquals("data size shouldn't be larger than EEPROM user area size", ShadowToast.getTextOfLatestToast());
        assertTrue(calibration.isShowing());

        // without a vendor id in word 1 the chip takes nothing
        module.getConnection().controlTransfer(0, 0x91, 0x403E, 9, null, 0, 0);
        // With word 9 set to 0x403E, size no longer stops the save; this 0x91 word write clears
        // word 1, so the write itself now fails.
        module.getConnection().controlTransfer(0, 0x91, 0, 1, null, 0, 0);
        calibration.findViewById(R.id.idCalibrationSave).performClick();
        assertEquals("EEPROM write failed", ShadowToast.getTextOfLatestToast());
        assertTrue(calibration.isShowing());
    }

    @Test
    public void aBadValueOrAFullTableShowsAToastAndClearDropsThePoints() {
        FT_Device module = open("SET-5", "COLOR", sample(10), 1);
        Dialog calibration = calibration(0);
        // A non-numeric value is refused with a toast asking for a number and adds no point.
        addPoint(calibration, "два");
        assertEquals("Введите число", ShadowToast.getTextOfLatestToast());
        // Raws 10, 20 and 30 pair with 15, 25 and 35; the third add passes the two-point limit,
        // leaving slope 1 and offset 5, so raw 30 reads 35.00, and 30.00 once Clear drops both
        // points.
        for (int raw = 10; raw <= 30; raw += 10) {
            module.setReply(sample(raw));
            addPoint(calibration, Integer.toString(raw + 5));
        }
        assertEquals("can't submit more than 2 calibration values", ShadowToast.getTextOfLatestToast());
        readOnce();
        assertEquals("35.00", screen.value(0));

        calibration.findViewById(R.id.idCalibrationClear).performClick();
        readOnce();
        assertEquals("30.00", screen.value(0));
    }

    @Test
    public void onlySensorsThatCalibrateOfferIt() {
        open("SET-6", "MS6", new byte[]{0x0C, (byte) 0x80}, 2);
        // MS6 offers no calibrate entry, so the view is absent from its settings dialog.
        assertNull(settings(0).findViewById(R.id.idSettingsCalibrateContainer));
        // Closing, clearing the field and detaching SET-6 keep @After from closing twice and keep
        // the old module's two sensors out of the single-sensor count open waits for next.
        screen.close();
        screen = null;
        D2xxManager.detach("SET-6");

        // dissolved oxygen: the first value is the temperature, then two points
        FT_Device module = open("SET-7", "DISS_O2", new byte[]{0x10, 0x00}, 1);
        Dialog calibration = calibration(0);
        String[] reals = {"25", "8", "0", "5"};
        for (int i = 0; i < reals.length; i++) {
            // A new reply per entry keeps any two entries from sharing a raw sample.
            module.setReply(new byte[]{(byte) (0x10 + i), 0x00});
            addPoint(calibration, reals[i]);
        }
        calibration.findViewById(R.id.idCalibrationSave).performClick();
        CalibratedSensor sensor = screen.main.controller.getSensors().iterator().next();
        // Bytes 0 and 3 of the record are the version and the point count, per the record layout
        // in CalibrationRulesTest, so both being 2 means a version-2 record with two points after
        // the temperature entry.
        byte[] record = sensor.getChannel().readEeprom();
        assertEquals(2, record[0]);
        assertEquals(2, record[3]);
    }
}
