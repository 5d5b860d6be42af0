package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.BluetoothPreference.AuthMode;
import com.obvovan.ptouch.sdk.BluetoothPreference.PowerSaveMode;
import com.obvovan.ptouch.sdk.BluetoothPreference.SSP;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;
import com.obvovan.ptouch.sdk.connection.BaseConnect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Bluetooth_21 {

	public Bluetooth_21(BaseConnect connect, PrinterInfo printerInfo) {
		mConnect = connect;
		mPrinterInfo = printerInfo;
	}

	/**
	 * Get the bluetooth settings from the printer.
	 * @return the bluetooth settings
	 */
	BluetoothPreference getBluetoothSettingFromPrinter() {
		BluetoothPreference pre = new BluetoothPreference();
		MessageHandler.sendMessage(Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
		byte printStartCommand[] = {};
		byte readBuffer[] = new byte[1];

		//get SSP
		boolean ret = mConnect.send(printStartCommand, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
		if (ret) {
			ret = mConnect.receive(readBuffer, 1, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
		}
		if (ret) {
			pre.enableSsp = SSP.getSsp(readBuffer[0]);
		} else {
			Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		if (Printer.isCancel() && !ret) {
			return null;
		}

		//get power save mode
		ret = mConnect.send(printStartCommand, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
		if (ret) {
			ret = mConnect.receive(readBuffer, 1, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
		}
		if (ret) {
			pre.powerMode = PowerSaveMode.getPowerSaveMode(readBuffer[0]);
		} else {
			Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);
		return pre;
	}

	/**
	 * Update the Bluetooth setting of printer.
	 * @param newBtPre Set the settings to be updated.
	 * @return The value of whether it was successfully updated
	 */
	boolean updatePrinterBluetoothSetting(BluetoothPreference newBtPre) {
		boolean result = true;
		if (newBtPre.enableSsp == SSP.NOCHANGE && newBtPre.powerMode == PowerSaveMode.NOCHANGE) {
			return result;
		}

		MessageHandler.sendMessage(Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
		BluetoothPreference preBtPre = getBluetoothSettingFromPrinter();
		boolean isNeedAuthChange = needBluetoothAuthChange();
		if (Printer.getResult().errorCode != ErrorCode.ERROR_NONE) {
			return false;
		}

		byte[] sendCommand = createSettingChangeCommand(newBtPre, preBtPre, isNeedAuthChange);
		if (sendCommand == null) {
			return result;
		}

		boolean ret;
		MessageHandler.sendMessage(Msg.MESSAGE_START_SEND_DATA);
		ret = mConnect.send(sendCommand, sendCommand.length, mPrinterInfo.timeout.sendTimeoutSec * 1000);
		MessageHandler.sendMessage(Msg.MESSAGE_END_SEND_DATA);

		if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE && ret) {
			try {
				// wait longer over USB than over other ports
				if (mPrinterInfo.port == Port.USB) {
					Thread.sleep(6000);
				} else {
					Thread.sleep(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MessageHandler.sendMessage(Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
		} else {
			Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		return result;
	}

	/**
	 * Compare the model name and firmware version and determine the need to change the AuthMode.
	 * @return The value of whether need change.
	 */
	private boolean needBluetoothAuthChange() {
		boolean result = true;

		if (mPrinterInfo.printerModel == Model.MW_145BT) {
			byte printStartCommand[] = {};
			byte revData[] = new byte[32];
			String strFwVersion = "";

			boolean ret = mConnect.send(printStartCommand, 7, mPrinterInfo.timeout.sendTimeoutSec * 1000);
			if (ret) {
				ret = mConnect.receive(revData, 32, mPrinterInfo.timeout.receiveTimeoutSec * 1000, true);
			}
			if (!ret) {
				Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
				return false;
			}

			try {
				strFwVersion = new String(revData, "Shift_JIS");
			} catch (UnsupportedEncodingException e) {
				Log.e("Brother Print SDK", "UnsupportedEncodingException is caught in ResponseCommand class. " + e.getMessage());
				if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
					Printer.getResult().errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			if (strFwVersion.contains("1.00")) {
				return result;
			}
			return false;
		}
		return false;
	}

	/**
	 * Creates the command to set the bluetooth.
	 * @param newBtPre The values to set
	 * @param preBtPre Previous values
	 * @param isNeedAuth true: Change authMode, false: No change
	 * @return The setting command
	 */
	private byte[] createSettingChangeCommand(BluetoothPreference newBtPre, BluetoothPreference preBtPre, boolean isNeedAuth) {
		byte[] settingCommand = null;
		if (newBtPre == null || preBtPre == null) {
			Printer.getResult().errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
			return null;
		}

		List<Byte> byteArray = new ArrayList<>();

		// Start point
		byteArray.addAll(Arrays.asList((byte) 0x1B, (byte) 0x69, (byte) 0x61, (byte) 0x01));

		// set SSP
		createUpdateEnabledSspCommand(newBtPre.enableSsp, preBtPre.enableSsp, byteArray);

		// set AuthMode
		if (mPrinterInfo.printerModel == Model.MW_145BT) {
			if (isNeedAuth) {
				createUpdateAuthCommand(newBtPre.enableSsp, byteArray);
			}
		}

		// set POWER_SAVE_MODE
		createUpdatePowerSaveModeCommand(newBtPre.powerMode, preBtPre.powerMode, byteArray);

		if (byteArray.size() <= 4) {
			return settingCommand;
		} else {
			// Complete point
			byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x03));
		}

		int i = 0;
		settingCommand = new byte[byteArray.size()];
		for (Byte element: byteArray) {
			settingCommand[i] = element;
			i++;
		}

		return settingCommand;
	}

	/**
	 * Add SSP settings to ByteArray
	 * @param newSsp A SSP value of new
	 * @param preSsp A SSP value of previous
	 * @param byteArray List of commands
	 */
	private void createUpdateEnabledSspCommand(SSP newSsp, SSP preSsp, List<Byte> byteArray) {
		// set SSP
		if (!newSsp.equals(SSP.NOCHANGE)) {
			if (!newSsp.equals(preSsp)) {
				byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x0A, (byte) newSsp.getCommand()));
			}
		}
	}

	/**
	 * Add AuthMode settings to ByteArray
	 * @param newSsp A SSP value of new
	 * @param byteArray List of commands
	 */
	private void createUpdateAuthCommand(SSP newSsp, List<Byte> byteArray) {
		if (newSsp.equals(SSP.ENABLE)) {
			byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x09, (byte) AuthMode.AUTH_NO_ENC_NO.getCommand()));
		} else if (newSsp.equals(SSP.DISABLE)) {
			byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x09, (byte) AuthMode.AUTH_ON_ENC_ON.getCommand()));
		}
	}

	/**
	 * Add PowerSaveMode settings to ByteArray
	 * @param newMode A PowerSaveMode value of new
	 * @param preMode A PowerSaveMode value of previous
	 * @param byteArray List of commands
	 */
	private void createUpdatePowerSaveModeCommand(PowerSaveMode newMode, PowerSaveMode preMode, List<Byte> byteArray) {
		// set POWER_SAVE_MODE
		if (!newMode.equals(PowerSaveMode.NOCHANGE)) {
			if (PowerSaveMode.ECO_MODE.getCommand() < preMode.getCommand() && (PowerSaveMode.ECO_MODE.getCommand() >= preMode.getCommand()
					|| PowerSaveMode.ECO_MODE.getCommand() >= newMode.getCommand())) {
				if (PowerSaveMode.ECO_MODE.getCommand() < preMode.getCommand() && PowerSaveMode.ECO_MODE.getCommand() >= newMode.getCommand()) {
					if (!((newMode.getCommand() + 3) == preMode.getCommand())) {
						byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x08, (byte) (newMode.getCommand() + 3)));
					}
				}
			} else {
				if (!newMode.equals(preMode)) {
					byteArray.addAll(Arrays.asList((byte) 0x55, (byte) 0x0D, (byte) 0x08, (byte) newMode.getCommand()));
				}
			}
		}
	}

	/**
	 * Convert form old value to new value
	 * @param oldCommand	Old command
	 * @return Convert the value
	 */
	public static PowerSaveMode convertNewPowerSaveModeCommand(PowerSaveMode oldCommand) {
		PowerSaveMode newCommand = oldCommand;

		if (PowerSaveMode.ECO_MODE.getCommand() < newCommand.getCommand()) {
			if (newCommand == PowerSaveMode.PRE_CONNECTION_MODE) {
				newCommand = PowerSaveMode.CONNECTION_MODE;
			} else if (newCommand == PowerSaveMode.PRE_STANDARD_MODE) {
				newCommand = PowerSaveMode.STANDARD_MODE;
			} else if (newCommand == PowerSaveMode.PRE_ECO_MODE) {
				newCommand = PowerSaveMode.ECO_MODE;
			} else {
				newCommand = PowerSaveMode.NOCHANGE;
			}
		}
		return newCommand;
	}

	/**
	 * Holds reception commands and the SIZE of reception commands.
	 */
	private class ResponseCommand {
		byte[] resCommand;
		int resSize;
	}

	private final BaseConnect mConnect;
	private final PrinterInfo mPrinterInfo;
}
