package com.ftdi.eeprom;

import java.nio.ByteBuffer;

/**
 * Only one claimant at a time, identified by an int key.
 */
class ClaimableBuffer {
	private boolean claimed;
	private ByteBuffer buffer;
	private int owner;
	/**
	 * Tracked apart from the ByteBuffer's own position.
	 */
	private int position;

	/**
	 * Creates a new claimable buffer, with the specified size.
	 * 
	 * @param cap
	 *            buffer size
	 */
	public ClaimableBuffer(int cap) {
		buffer = ByteBuffer.allocate(cap);
		setPosition(0);
	}

	/**
	 * Returns backing ByteBuffer.
	 * 
	 * @return backing buffer
	 */
	ByteBuffer getBuffer() {
		return this.buffer;
	}

	/**
	 * Sets current owner.
	 * 
	 * @param owner
	 *            new owner
	 */
	void setOwner(int owner) {
		// Changes the owner without taking the claim, and so changes who may release it.
		this.owner = owner;
	}

	/**
	 * Gets current buffer position.
	 * 
	 * @return return buffer position
	 */
	int getPosition() {
		return this.position;
	}

	/**
	 * Set new buffer position.
	 * 
	 * @param position
	 *            new buffer position
	 */
	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Claims the buffer with the specified owner.
	 * 
	 * @param newOwner
	 *            new owner of the buffer
	 * @return backing buffer if it was not claimed yet, otherwise null
	 */
	synchronized ByteBuffer claim(int newOwner) {
		ByteBuffer rv = null;

		// A claim by the current owner also returns null, so claims do not nest.
		if (claimed) {
		} else {
			claimed = true;
			this.owner = newOwner;
			rv = buffer;
		}
		return rv;
	}

	/**
	 * Resets buffer to empty.
	 */
	synchronized void reset() {
		buffer.clear();
		// Contents are not erased and the claim is kept. clear() resets the ByteBuffer's position
		// and limit, and the separate position is zeroed here.
		setPosition(0);
	}

	/**
	 * Checks if buffer is currently claimed.
	 * 
	 * @return true, if buffer is claimed, false otherwise
	 */
	synchronized boolean isClaimed() {
		return this.claimed;
	}

	/**
	 * If the buffer is currently claimed and the "oldOwner" is the current
	 * owner, then the buffer is set to unclaimed.
	 * 
	 * @param oldOwner
	 *            the key of the old owner
	 * @return true if the buffer was successfully released
	 */
	synchronized boolean release(int oldOwner) {
		boolean rv = false;

		// A wrong key returns false and leaves the claim in place. The owner value stays set after
		// release.
		if (claimed && oldOwner == owner) {
			claimed = false;
			rv = true;
		}
		return rv;
	}
}
