// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// It ignores the enabled setting.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
