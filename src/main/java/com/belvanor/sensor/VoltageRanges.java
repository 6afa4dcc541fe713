/*
 * Builds a fresh voltage mode on every call, numbering the label from the half's ordinal: 0 gives
 * "(1)", 1 gives "(2)".
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;
import com.belvanor.protocol.frame.HalfSelectFrame.Half;

public final class VoltageRanges {
  public static Mode voltageRange(final Half half) {
    return new ConfiguredDevice(String.format("Напряжение (%d)", half.ordinal() + 1), "В", -100, 100);
  }
}
