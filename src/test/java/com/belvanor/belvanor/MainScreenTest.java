/*
 * Robolectric checks of Main's first screen: without a stored teacher id it shows a single-choice
 * grid, the table header, a line chart, a Start label and the open registration form. After
 * Screen.registered, no dialog is left showing.
 */
package com.belvanor.belvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.GridView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void firstRunOpensTheMainScreenWithTheRegistrationForm() {
        Screen screen = Screen.start();
        Screen.idle();

        // Single choice, so only one sensor can be selected.
        assertEquals(GridView.CHOICE_MODE_SINGLE, screen.grid().getChoiceMode());
        assertNotNull(screen.main.findViewById(R.id.idReadingsTableHeader));
        assertTrue(screen.chart() instanceof LineChart);
        assertEquals("Старт", screen.startStop());
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull(form.findViewById(R.id.idRegisterAccountContainer));
        screen.close();
    }

    @Test
    public void aStoredTeacherIdSkipsTheForm() {
        Screen.registered();
        Screen screen = Screen.start();
        Screen.idle();

        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes both when no dialog was ever created and when the latest one is hidden.
        assertFalse(latest != null && latest.isShowing());
        screen.close();
    }
}
