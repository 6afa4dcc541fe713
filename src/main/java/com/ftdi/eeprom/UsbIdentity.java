/*
 * Holds a vendor and product id pair. `equals` and `hashCode` compare and combine both ints, so
 * pairs work as hash keys. `toString` prints both ids as hex.
 */
package com.ftdi.eeprom;

class UsbIdentity {
	private int vendor = 0;
	private int product = 0;

	UsbIdentity() {
	}

	UsbIdentity(int vendor, int product) {
		this.vendor = vendor;
		this.product = product;
	}

	@Override
	public boolean equals(Object other) {
		boolean result;

		if (this == other) {
			result = true;
		} else if (!(other instanceof UsbIdentity)) {
			result = false;
		} else {
			UsbIdentity that = (UsbIdentity) other;

			if (this.vendor != that.vendor) {
				result = false;
			} else {
				if (this.product != that.product) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Equal pairs give equal hash codes.
	 */
	@Override
	public int hashCode() {

		// Vendor 1 with product 2 hashes to 31+2 = 33; different pairs can share a hash.
		return 31 * vendor + product;
	}

	@Override
	public String toString() {
		// `%04x` pads each id to at least four lowercase hex digits, so 0x403 prints as 0403.
		return "Vendor: " + String.format("%04x", vendor) + ", Product: "
				+ String.format("%04x", product);
	}
}
