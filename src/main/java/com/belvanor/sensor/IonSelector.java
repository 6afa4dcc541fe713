/*
 * Reads three-byte samples for a choice of ion probes. It starts in a placeholder mode and returns
 * NaN until onModeSet picks an IonType by index. Each IonType carries a label and a list of units
 * whose first entry is the default; the private unit classes convert between the logarithmic
 * reading and concentrations. init stores default pH calibration points under IonType.pH.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;
import com.belvanor.protocol.frame.ThreeByteFrame;

import java.util.SortedMap;
import java.util.TreeMap;

public class IonSelector extends ThreeByteFrame {
    /**
     * Placeholder mode shown before a type is chosen; readRaw recognises it by its type.
     */
    private static final Mode TYPE = new ConfiguredDevice("Выберите тип", "", 0, 100);

    public IonSelector(Driver driver, byte range) {
        super(driver, TYPE, range);
    }

    @Override
    protected void onModeSet(int index) {
        // index is the IonType ordinal, the same value getId returns; any index outside 0 to 9
        // throws ArrayIndexOutOfBoundsException.
        setMode(IonType.values()[index]);
    }

    @Override
    public boolean supportsCalibration() {
        return true;
    }

    @Override
    protected void init() {
        // Keys are kept in ascending order, so the pH values run from 9.18 down to 1.65 along the
        // map.
        SortedMap<Float, Float> pHCalibrationMap = new TreeMap<>();
        pHCalibrationMap.put(-126.19908f, 9.18f);
        pHCalibrationMap.put(6.924278f, 6.86f);
        pHCalibrationMap.put(175.23874f, 4.01f);
        pHCalibrationMap.put(201.72603f, 3.56f);
        pHCalibrationMap.put(311.72644f, 1.65f);
        defaultCalibrations.put(IonType.pH, pHCalibrationMap);
    }

    @Override
    public Mode[] getModes() {
        return IonType.values();
    }

    @Override
    public double readRaw() {
        // Any ConfiguredDevice mode, TYPE included, means no ion is chosen yet, so no frame is
        // sent.
        return getMode() instanceof ConfiguredDevice ? Double.NaN : super.readRaw();
    }

    public enum IonType implements Mode {
        pH("Кислотность", new PhScaleUnit()),
        NO3("Ионы нитратов", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(62.0049)),
        Ca("Ионы кальция", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(40.078)),
        NH4("Ионы аммония", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(18.0385)),
        Cl("Ионы хлора", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(35.453)),
        Io("Ионы йода", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(126.90447)),
        NO2("Ионы нитритов", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(46.0055)),
        K("Ионы калия", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(39.0983)),
        F("Ионы фтора", new PxUnit(), new MilliMolUnit(), new MilligramPerLitreUnit(18.9984032)),
        ORP("ОВР", new MilliVoltUnit());

        private final String label;
        private final Unit[] units;
        /**
         * This field sits on an enum constant, so a unit set through setUnit applies to every
         * IonSelector in the JVM.
         */
        private Unit unit;

        IonType(String label, Unit... units) {
            this.label = label;
            this.units = units;
            // Every constant passes at least one unit, so units[0] always exists.
            this.unit = units[0];
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public void setUnit(Unit unit) {
            this.unit = unit;
        }

        @Override
        public Unit[] getUnits() {
            return units;
        }

        @Override
        public Unit getUnit() {
            return unit;
        }

        @Override
        public int getId() {
            // Tied to declaration order, so reordering the constants changes ids and the indices
            // that onModeSet accepts.
            return ordinal();
        }
    }

    /**
     * Scales the millimole value by a per-ion factor, e.g. for Ca a reading of 3 gives 1 × 40.078
     * = 40.078.
     */
    private static class MilligramPerLitreUnit extends Unit {
        private final double factor;
        private final MilliMolUnit base;

        private MilligramPerLitreUnit(double factor) {
            this.factor = factor;
            base = new MilliMolUnit();
        }

        @Override
        public double fromRaw(double volts) {
            return base.fromRaw(volts) * factor;
        }

        @Override
        public String getName() {
            return "мг/л";
        }

        @Override
        public double toRaw(double ion) {
            // Divides out the factor before the base inverse, so toRaw(fromRaw(x)) gives back x up
            // to float rounding.
            return base.toRaw(ion / factor);
        }

        @Override
        public float getMin() {
            return 0;
        }

        @Override
        public float getMax() {
            // E.g. for Ca, 1000 × 40.078 rounds to 40078.
            return Math.round(base.getMax() * factor);
        }
    }

    private static class MilliMolUnit extends Unit {
        @Override
        public double fromRaw(double val) {
            // Ten to the minus reading, in thousandths: 3 gives 1 and 2 gives 10.
            return Math.pow(10, -val) * 1000;
        }

        @Override
        public String getName() {
            return "мМоль/л";
        }

        @Override
        public double toRaw(double ion) {
            // Inverse of fromRaw, cut to float precision: 1 gives 3, and 0 gives positive
            // infinity.
            return (float) (-Math.log(ion / 1000) / Math.log(10));
        }

        @Override
        public float getMin() {
            return 0;
        }

        @Override
        public float getMax() {
            return 1000;
        }
    }

    /**
     * Only the name and bounds are set here; any conversion comes from Unit.
     */
    private static class MilliVoltUnit extends Unit {
        @Override
        public String getName() {
            return "мВ";
        }

        @Override
        public float getMin() {
            return -1000;
        }

        @Override
        public float getMax() {
            return 1000;
        }
    }

    /**
     * Sets only the name and the 0 to 5 bounds; any conversion comes from Unit.
     */
    private static class PxUnit extends Unit {
        @Override
        public String getName() {
            return "pX";
        }

        @Override
        public float getMin() {
            return 0;
        }

        @Override
        public float getMax() {
            return 5;
        }
    }

    /**
     * Sets only the name and the 0 to 14 bounds; any conversion comes from Unit.
     */
    private static class PhScaleUnit extends Unit {
        @Override
        public String getName() {
            return "pH";
        }

        @Override
        public float getMin() {
            return 0;
        }

        @Override
        public float getMax() {
            return 14;
        }
    }
}
