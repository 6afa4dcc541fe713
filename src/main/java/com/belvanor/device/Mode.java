/*
 * Contract for a sensor mode: its name, its id and its selectable units.
 */
package com.belvanor.device;

public interface Mode
{
  String getName();
  void setUnit(Unit val);
  Unit[] getUnits();
  Unit getUnit();
  int getId();
}
