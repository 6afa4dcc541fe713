/*
 * Runs the whole flow in one Robolectric test and reports by printing rather than asserting. The
 * cloud URL goes into preferences and the module is attached before Screen.start, and no stored
 * teacher id is set, so the registration form opens. The test fills it, waits for the id dialog
 * and closes it with its positive button, then takes four readings between Start and Stop. It then
 * prints the button, grid cells, header, table rows and chart values, and saves the line chart and
 * then the bar chart as PNGs. NATIVE graphics mode makes Robolectric draw real pixels into the
 * bitmap.
 */
package com.belvanor.belvanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.ftdi.eeprom.D2xxManager;
import com.github.mikephil.charting.data.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cloud.CloudServer;

/**
 * Starts the app as a user would: the cloud stand-in on loopback, an MS6 module plugged in, Main,
 * the registration form, Start, a few polls; then prints what the screen shows and saves a PNG
 * of it under target/. Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        CloudServer cloud = new CloudServer(0);
        // Stored before Screen.start, so Main finds the server.
        Screen.context().getSharedPreferences("com.belvanor.belvanor", Context.MODE_PRIVATE).edit()
                .putString("CLOUD_URL_KEY", cloud.getUrl()).commit();
        // Each reading is 0x0C80: the thermistor's 12-bit sample 1600, the thermocouple's 3200.
        D2xxManager.attach("MS6-0001", "MS6", new byte[]{0x0C, (byte) 0x80});

        // Screen.registered is not called here, so the registration form opens.
        Screen screen = Screen.start();
        Screen.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.edRegLastName, R.id.edRegFirstName, R.id.edRegMiddleName, R.id.edRegMail,
                R.id.edRegCity, R.id.edRegSchool, R.id.edRegSchoolNumber, R.id.edRegSubject};
        String[] answers = {"Иванова", "Мария", "Петровна", "teacher@school.example", "Томск", "Лицей", "7", "Физика"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(answers[i]);
        }
        form.findViewById(R.id.idRegisterAccountContainer).performClick();
        // ProgressDialog extends AlertDialog; this waits for an AlertDialog that is not a progress
        // dialog.
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        AlertDialog idDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("ID dialog: " + shadowOf(idDialog).getMessage());
        // Closes the id dialog before the readings begin.
        idDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        screen.tapStartStop();
        // Start, wait for four readings, stop, so the printed values stay still.
        screen.waitForReadings(4);
        screen.tapStartStop();

        System.out.println("Start/Stop button: " + screen.startStop());
        for (int i = 0; i < screen.sensorCount(); i++) {
            System.out.println("Grid: " + screen.name(i) + " = " + screen.value(i) + " " + screen.units(i));
        }
        System.out.println("Header: " + screen.header());
        for (String row : screen.rows()) {
            System.out.println("Table: " + row);
        }
        DataSet<?> set = screen.chartSet();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Each chart value is printed with two decimals.
            entries.append(String.format(" %.2f", set.getEntryForIndex(i).getVal()));
        }
        System.out.println("Chart (" + set.getLabel() + "):" + entries);

        save(screen, "target/screen.png");
        // The line chart is saved first; the switch and the idle then bring in the bar chart for
        // the second image.
        screen.main.findViewById(R.id.idChartSwitch).performClick();
        Screen.idle();
        System.out.println("Bar chart entries: " + screen.chartSet().getEntryCount());
        save(screen, "target/screen-bar.png");

        screen.close();
        D2xxManager.detach("MS6-0001");
        cloud.stop();
    }

    private static void save(Screen screen, String path) throws Exception {
        View root = screen.main.getWindow().getDecorView();
        // Sized to the laid-out window; drawing needs a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream fails if
        // target/ is missing.
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
