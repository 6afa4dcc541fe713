// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// The x labels and the data sets of one chart; entries and labels are added side by side.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals = new ArrayList<>();
    private final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public void addXValue(String label) {
        xVals.add(label);
    }

    public int getXValCount() {
        return xVals.size();
    }

    @SuppressWarnings("unchecked")
    public void addEntry(Entry entry, int dataSetIndex) {
        ((DataSet<Entry>) dataSets.get(dataSetIndex)).addEntry(entry);
    }
}
