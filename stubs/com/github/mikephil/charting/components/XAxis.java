// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
