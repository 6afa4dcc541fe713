/*
 * Converts the averaged 12-bit count from one read per frame into degrees Celsius with a
 * B-parameter curve.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class Thermistor extends HalfSelectFrame {
    public Thermistor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Температура", "°C", -50, 165), range);
    }

    @Override
    public double readRaw() {
        // r = count / 4096 gives 10 / (1/r − 1); with B 3435 and 298.15 K, a count of 2048 gives
        // 10, log ratio 0 and exactly 25 °C, while a count of 0 gives -273.15.
        return 1.0 / ((Math.log(
                10.0 / (1.0 / (super.readRaw() / 4096.0) - 1)
        ) - Math.log(10)) / 3435.0 + 1.0 / 298.15) - 273.15;
    }
}
