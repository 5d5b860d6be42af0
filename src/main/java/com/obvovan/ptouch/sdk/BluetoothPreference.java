/*
 * Holds the Bluetooth settings read from or written to a printer: SSP, power-save mode and
 * authentication mode, each an enum whose constant carries a one-byte command value. The lookup
 * methods map a received value back to a constant and fall back to NOCHANGE when nothing matches.
 * The constructor marks SSP and power mode as NOCHANGE, so Bluetooth_21 skips an update entirely
 * unless a caller sets at least one of them.
 */
package com.obvovan.ptouch.sdk;

/**
 * Bluetooth Preferences
 */
public class BluetoothPreference {	
	public SSP enableSsp;
	public PowerSaveMode powerMode;
	protected AuthMode authMode;

	public enum SSP {
		ENABLE(0x30),
		DISABLE(0x31),
		NOCHANGE(0xFF);

		private final int command;

		private SSP(int command) {
			this.command = command;
		}

		/**
		 * Linear scan over all constants; an unknown value such as 0x40 yields NOCHANGE, the same
		 * result as 0xFF.
		 */
		public static SSP getSsp(int command) {
			for (SSP ssp: SSP.values()) {
				if (ssp.getCommand() == command) {
					return ssp;
				}
			}
			return NOCHANGE;
		}

		/**
		 * Get command
		 * @return command
		 */
		public int getCommand() {
			return command;
		}
	}

	public enum PowerSaveMode {
		CONNECTION_MODE(0x00),
		STANDARD_MODE(0x01),
		ECO_MODE(0x02),
		PRE_CONNECTION_MODE(0x03),
		PRE_STANDARD_MODE(0x04),
		PRE_ECO_MODE(0x05),
		NOCHANGE(0xFF);

		private final int command;

		private PowerSaveMode(int command) {
			this.command = command;
		}

		public static PowerSaveMode getPowerSaveMode(int command) {
			for (PowerSaveMode mode: PowerSaveMode.values()) {
				if (mode.getCommand() == command) {
					return mode;
				}
			}
			return NOCHANGE;
		}

		/**
		 * Get command
		 * @return command
		 */
		public int getCommand() {
			return command;
		}
	}

	protected enum AuthMode {
		AUTH_NO_ENC_NO(0x00),
		AUTH_OFF_ENC_OFF(0x30),
		AUTH_ON_ENC_OFF(0x32),
		AUTH_ON_ENC_ON(0x33),
		NOCHANGE(0xFF);

		private final int command;

		AuthMode(int command) {
			this.command = command;
		}

		public static AuthMode getAuthMode(int command) {
			for (AuthMode mode: AuthMode.values()) {
				if (mode.getCommand() == command) {
					return mode;
				}
			}
			return NOCHANGE;
		}

		/**
		 * Get command
		 * @return command
		 */
		public int getCommand() {
			return command;
		}
	}

	/**
	 * Constructor 
	 */
	public BluetoothPreference() {
		enableSsp = SSP.NOCHANGE;
		powerMode = PowerSaveMode.NOCHANGE;
		// Unlike the other two fields, authentication defaults to a concrete mode instead of
		// NOCHANGE.
		authMode = AuthMode.AUTH_NO_ENC_NO;
	}
}
