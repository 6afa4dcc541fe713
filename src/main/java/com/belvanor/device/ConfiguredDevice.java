package com.belvanor.device;

public final class ConfiguredDevice implements Mode {
	private final String       name;
	private       Unit         activeChannel;
	private final Unit[]       channels;

	/**
	 * Single-channel device: the scaled channel is both the active one and the only entry in
	 * channels.
	 */
	public ConfiguredDevice(String name, String unit, float scale, float offset) {
		this.name = name;
		activeChannel = new ScaledChannel(unit, scale, offset);
		channels = new Unit[] {activeChannel};
	}

	/**
	 * At least one channel is required, because the first one becomes active.
	 */
	public ConfiguredDevice(String name, Unit... channels) {
		this.name = name;
		activeChannel = channels[0];
		this.channels = channels;
	}

	@Override public String getName() {
		return name;
	}

	@Override public void setUnit(Unit unit) {
		activeChannel = unit;
	}

	/**
	 * Returns the held array itself, so writes into it change this device.
	 */
	@Override public Unit[] getUnits() {
		return channels;
	}

	@Override public Unit getUnit() {
		return activeChannel;
	}

	@Override public int getId() {
		return 0;
	}
}
