/*
 * Robolectric tests of the cloud registration paths against a CloudServer created for each test,
 * whose URL is stored under CLOUD_URL_KEY before Main starts. They drive the first-run form to
 * success, to an empty-field refusal and to an unreachable server. They also check the map
 * CloudPostTask hands its callback, and register a sensor from its settings dialog once enough
 * teachers exist for id 7. Results are read from toasts, the latest dialog and the stored teacher
 * id and PIN; the screen is closed only if a test started it.
 */
package com.belvanor.belvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ftdi.eeprom.D2xxManager;
import com.google.common.base.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * The order matters: fillAndSend's skip index counts positions in this array.
     */
    private static final int[] FIELDS = {R.id.edRegLastName, R.id.edRegFirstName, R.id.edRegMiddleName,
            R.id.edRegMail, R.id.edRegCity, R.id.edRegSchool, R.id.edRegSchoolNumber, R.id.edRegSubject};

    private CloudServer cloud;
    private Screen screen;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer(0);
        // Runs before any Screen.start, so Main finds this server's URL.
        pointAt(cloud.getUrl());
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.close();
        }
        cloud.stop();
    }

    private static void pointAt(String url) {
        // commit writes synchronously, so the URL is stored before the test goes on.
        Screen.context().getSharedPreferences("com.belvanor.belvanor", Context.MODE_PRIVATE).edit().putString("CLOUD_URL_KEY", url).commit();
    }

    private static SharedPreferences preferences() {
        return Screen.context().getSharedPreferences("com.belvanor.belvanor", Context.MODE_PRIVATE);
    }

    /** Fills the open registration form, leaving the field at skip (or none, -1) empty, and sends it. */
    private static Dialog fillAndSend(int skip) {
        // Relies on the registration form being the most recent dialog.
        Dialog form = ShadowDialog.getLatestDialog();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(i == skip ? "" : "поле " + i);
        }
        // Clicking this container sends the form.
        form.findViewById(R.id.idRegisterAccountContainer).performClick();
        return form;
    }

    private static void waitForToast(String text) {
        try {
            // waitFor fails with an AssertionError; rethrowing puts the latest toast's text into
            // the failure message.
            Screen.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    @Test
    public void teacherRegistersThroughTheForm() {
        screen = Screen.start();
        Screen.idle();
        Dialog form = fillAndSend(-1);

        // ProgressDialog extends AlertDialog, so the second check waits for an AlertDialog that is
        // not a progress dialog.
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        int id = preferences().getInt("TEACHER_BELVANOR_ID_KEY", -1);
        int pin = preferences().getInt("TEACHER_BELVANOR_ID_PIN", -1);
        // On a new server the first registration gets id 1.
        assertEquals(1, id);
        // The PIN has four digits.
        assertTrue(pin >= 1000 && pin <= 9999);
        assertFalse(form.isShowing());
        String message = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The dialog message carries both the id and the PIN.
        assertTrue(message, message.contains("Nimbus ID: 1\nPIN: " + pin));
        assertEquals("Регистрация выполнена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        screen = Screen.start();
        Screen.idle();
        // Skip 3 leaves the mail field empty.
        Dialog form = fillAndSend(3);
        // Idle is enough here, since nothing is sent.
        Screen.idle();

        assertEquals("Необходимо заполнить все поля", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // No new dialog was opened over the form.
        assertEquals(form, ShadowDialog.getLatestDialog());
        assertFalse(preferences().contains("TEACHER_BELVANOR_ID_KEY"));
    }

    @Test
    public void noServerAsksToCheckTheConnection() {
        // Stopped before the form is sent, so the request cannot reach it.
        cloud.stop();
        screen = Screen.start();
        Screen.idle();
        Dialog form = fillAndSend(-1);

        waitForToast("Проверьте подключение к интернету");
        assertTrue(form.isShowing());
        assertFalse(preferences().contains("TEACHER_BELVANOR_ID_KEY"));
    }

    @Test
    public void theMessageIsTakenOutBeforeTheCallback() {
        Screen.registered();
        screen = Screen.start();
        Map<String, Object> answer = register();

        // The callback sees only id and pin, both as Integer.
        assertEquals(2, answer.size());
        assertTrue(answer.get("id") instanceof Integer);
        assertTrue(answer.get("pin") instanceof Integer);
        // The success toast still appears alongside the callback.
        waitForToast("Регистрация выполнена");
    }

    @Test
    public void aSensorIsRegisteredFromItsSettings() {
        Screen.registered();
        D2xxManager.attach("CLOUD-1", "MS6", new byte[]{0x0C, (byte) 0x80});
        try {
            screen = Screen.startWith(2);
            // The stored id 7 is unknown to the server until a teacher registers as 7.
            screen.cell(0).findViewById(R.id.idSensorSettings).performClick();
            Dialog settings = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.idSettingsRegisterContainer).performClick();
            // The stored id 7 is not on the new server yet.
            waitForToast("Учитель с ID 7 не найден");

            // Ids start at 1 on a new server, so seven registrations create id 7.
            for (int i = 0; i < 7; i++) {
                register();
            }
            settings.findViewById(R.id.idSettingsRegisterContainer).performClick();
            waitForToast("Датчик CLOUD-1 зарегистрирован");
        } finally {
            // In finally, so a failed assertion still removes the module.
            D2xxManager.detach("CLOUD-1");
        }
    }

    /** Registers one more teacher with the cloud directly; returns what the callback got. */
    private Map<String, Object> register() {
        // Set inside the callback and read by the waitFor lambda; final so the anonymous class can
        // use it.
        final AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        // All eight form fields are given a non-empty value.
        for (String field : new String[]{"lastname", "firstname", "middlename", "mail", "city", "school", "schoolnumber", "subject"}) {
            params.put(field, "x");
        }
        new CloudPostTask(screen.main, "http://cloud.vendor.example/api/register.php", params,
                new Function<Map<String, Object>, Void>() {
                    @Override
                    public Void apply(Map<String, Object> map) {
                        answer.set(map);
                        return null;
                    }
                }).execute((Void) null);
        Screen.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
