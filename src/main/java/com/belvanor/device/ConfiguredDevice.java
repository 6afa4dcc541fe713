package com.belvanor.device;

public final class ConfiguredDevice implements Mode {
	private final String       name;
	private       Unit         activeUnit;
	private final Unit[]       units;

	/**
	 * Single-unit mode: the ranged unit is both the active one and the only entry in units.
	 */
	public ConfiguredDevice(String name, String unit, float min, float max) {
		this.name = name;
		activeUnit = new RangeUnit(unit, min, max);
		units = new Unit[] {activeUnit};
	}

	/**
	 * At least one unit is required, because the first one becomes active.
	 */
	public ConfiguredDevice(String name, Unit... units) {
		this.name = name;
		activeUnit = units[0];
		this.units = units;
	}

	@Override public String getName() {
		return name;
	}

	@Override public void setUnit(Unit unit) {
		activeUnit = unit;
	}

	/**
	 * Returns the held array itself, so writes into it change this mode.
	 */
	@Override public Unit[] getUnits() {
		return units;
	}

	@Override public Unit getUnit() {
		return activeUnit;
	}

	@Override public int getId() {
		return 0;
	}
}
