/*
 * Unchecked exception drivers throw when a device operation fails.
 */
package com.belvanor.device;

public class DriverException extends RuntimeException {
	public DriverException() {
	}

	public DriverException(String description) {
		super(description);
	}
}
