// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// It ignores the axis line setting.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public void setDrawAxisLine(boolean drawAxisLine) {
    }
}
