/*
 * Voltage channel bound to Half.FIRST of a half-select frame, with a -100 to 100 V mode labelled
 * by VoltageRanges.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

/**
 * Датчик напряжения (канал 1).
 *
 */
public class VoltageChannelFirst extends HalfSelectFrame {

  public VoltageChannelFirst(final Driver driver, final byte clockBit) {
    super(Half.FIRST, driver, VoltageRanges.voltageRange(Half.FIRST), clockBit);
    scale = 0.2496159656;
    offset = -30.9851;
  }
}
