// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// A labelled, coloured list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private String label;
    /**
     * New data sets start black here, but MPAndroidChart gives them a light blue default colour.
     */
    private int color = 0xFF000000;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
    }

    public void clear() {
        entries.clear();
    }

    public void addEntry(T entry) {
        entries.add(entry);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
