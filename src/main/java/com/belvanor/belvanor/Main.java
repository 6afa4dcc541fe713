/*
 * Activity that builds the main screen around one SensorListController. onCreate hands it the grid
 * and readings adapters and the header, routes Start/Stop and the chart switch to it, opens the
 * registration form when no teacher id is stored, and finally lets the controller handle the
 * launch intent. Start/Stop only toggles the controller's pause state, and updateStartStopButton
 * reads that state back to label the button. The chart fragment is swapped between line and bar,
 * and the controller gets the new fragment in a posted step. onDestroy unregisters the controller
 * before the activity is torn down.
 */
package com.belvanor.belvanor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Main screen: the sensor grid, the readings header and table, the chart and Start/Stop. The
 * first run, with no teacher id stored, opens the registration form.
 */
public class Main extends Activity {

    /**
     * Created in onCreate; the adapters, the header, the buttons and the chart fragment all talk
     * to it.
     */
    SensorListController controller;
    /**
     * Which chart is shown; the switch button passes its negation to showChart.
     */
    private boolean barChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Must exist before the adapters and listeners below, which all call into it.
        controller = new SensorListController(this);

        GridView grid = findViewById(R.id.idSensorGrid);
        grid.setAdapter(controller.createSensorAdapter(grid));
        ((ListView) findViewById(R.id.idReadingsTable)).setAdapter(controller.createReadingsAdapter());
        controller.setHeaderView(findViewById(R.id.idMainLayout));

        findViewById(R.id.idStartStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.togglePaused();
            }
        });
        findViewById(R.id.idChartSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart(!barChart);
            }
        });
        // Starts on the line chart, and showChart also sets the switch label to offer the other
        // chart.
        showChart(false);
        // Labels the button from the controller's initial pause state.
        updateStartStopButton();

        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Only the key's presence is checked; its value is not read here.
        if (!preferences.contains("TEACHER_BELVANOR_ID_KEY")) {
            new RegistrationDialog(this).show();
        }
        // Runs last, so the launch intent is handled once the views and the chart are wired.
        controller.handleIntent();
    }

    /**
     * Puts the line or the bar chart in the container and hands it to the controller once its
     * view exists.
     */
    private void showChart(boolean bar) {
        barChart = bar;
        // The cast in the posted runnable requires both fragment classes to implement
        // MeasurementListener.
        final Fragment fragment = bar ? new BarChartFragment() : new LineChartFragment();
        getFragmentManager().beginTransaction().replace(R.id.idChartContainer, fragment).commit();
        ((Button) findViewById(R.id.idChartSwitch)).setText(bar ? "График" : "Гистограмма");
        // commit only schedules the transaction, so setChart is posted to run after it rather than
        // straight away.
        findViewById(R.id.idChartContainer).post(new Runnable() {
            @Override
            public void run() {
                controller.setChart((MeasurementListener) fragment);
            }
        });
    }

    public void updateStartStopButton() {
        ((Button) findViewById(R.id.idStartStop)).setText(controller.isPaused() ? "Старт" : "Стоп");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces what getIntent returns, so from here on the activity's intent is this new one.
        setIntent(intent);
        controller.handleIntent();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, while the activity is still intact.
        controller.unregister();
        super.onDestroy();
    }
}
