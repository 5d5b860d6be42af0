/*
 * Holds the settings a caller fills in before printing. The settings are public mutable fields
 * with defaults. The file also holds the enums that give each option, printer model, port, error,
 * setting item and progress message a fixed integer id. Each enum stores its id in mId and returns
 * it through a package-private getter, so the id and ordinal() can differ and only the getter
 * gives the code. Each valueFromID scans values() in order, logs a debug line on a miss and
 * returns a fallback constant rather than null. Model ties each printer to a default paper id and
 * a PrinterSeries, and the series picks the LabelInfo type that its label ids come from.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

public class PrinterInfo {
	// Printer Information Definitions
	public Model printerModel = Model.PJ_663;
	public Port port = Port.BLUETOOTH;
	/**
	 * Both addresses start as empty strings rather than null, so String methods can be called on
	 * them before they are set.
	 */
	public String ipAddress = "";
	public String macAddress = "";
	public PaperSize paperSize = PaperSize.A4;
	public Orientation orientation = Orientation.PORTRAIT;
	public int numberOfCopies = 1;
	public Halftone halftone = Halftone.PATTERNDITHER;
	public PrintMode printMode = PrintMode.FIT_TO_PAGE;
	public Align align = Align.LEFT;
	public VAlign valign = VAlign.TOP;
	/**
	 * Each PrinterInfo gets its own Margin object, so changing left or top on one instance does
	 * not change another.
	 */
	public Margin margin = new Margin(0, 0);
	public boolean pjCarbon = false;
	public int pjDensity = 5;
	public PjFeedMode pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
	/**
	 * These custom paper fields start at zero and are separate from paperSize, whose CUSTOM
	 * constant carries the id 254.
	 */
	public int customPaperWidth = 0;
	public int customPaperLength = 0;
	public int customFeed = 0;

	public int rjDensity = 0;
	public boolean rotate180 = false;
	public boolean peelMode = false;
	public boolean mirrorPrint = false;
	public Align paperPosition = Align.CENTER;

	public boolean isAutoCut = true;
	public boolean isCutAtEnd = true;
	public boolean mode9 = true;

	public boolean skipStatusCheck = false;

	public CheckPrintEnd checkPrintEnd = CheckPrintEnd.CPE_CHECK;

	public PjRollCase rollPrinterCase = PjRollCase.PJ_ROLLCASE_OFF;
	public int pjSpeed = 2;
	// Image thresholding value. When using Threshold.
	public int thresholdingValue = 127;
	// The timeout
	public TimeoutSetting timeout = new TimeoutSetting();

	public boolean dashLine = false;

	public String savePrnPath = ""; //$NON-NLS-1$

	public boolean overwrite = true;

	public boolean isHalfCut = false;

	public boolean isSpecialTape = false;

	/**
	 * Starts at -1. No value from Model.getLabelOrder can equal it, because ordinals are zero or
	 * more and that method's fallback is 255.
	 */
	public int labelNameIndex = -1;

	public String customPaper = ""; //$NON-NLS-1$

	public boolean isLabelEndCut = false;
	public PrintQuality printQuality = PrintQuality.NORMAL;
	public int labelMargin = 0;
	public double scaleValue = 1;

	public boolean isCutMark = false;
	public boolean softFocusing = false;
	public boolean trimTapeAfterData = false;
	public boolean enabledTethering = false;
	public boolean rawMode = false;

	/**
	 * Print Mode enum. Definitions of PrintMode.
	 */
	public enum PrintMode {
		ORIGINAL(1),
		FIT_TO_PAGE(2),
		SCALE(3),
		FIT_TO_PAPER(4);

		int mId;

		PrintMode(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Margin of printing.
	 **/
	public static class Margin {
		public int left;
		public int top;

		public Margin() {
			left = 0;
			top = 0;
		}
		public Margin(int left, int top) {
			this.left = left;
			this.top = top;
		}
	}

	/**
	 * Orientation enum. Orientation of the print source data.
	 */
	public enum Orientation {
		PORTRAIT(1),
		LANDSCAPE(2);

		int mId;

		Orientation(int id) { mId = id; }
		int getId() { return mId; }
    }

	/**
	 * paper size enum. definitions of typical paper size.
	 */
	public enum PaperSize {
		/**
		 * Declaration order does not match the ids. A4 is declared fourth but has id 1, and CUSTOM
		 * is declared first with 254, so code must use getPaperId and not ordinal().
		 */
		CUSTOM(254),
		A7(6),
		A6(7),
		A4(1),
		A5(2),
		A5_LANDSCAPE(3),
		LETTER(4),
		LEGAL(5);

		int mPaperId;

		PaperSize(int id) { mPaperId = id; }
		int getPaperId() {return mPaperId; }
	}

	/**
	 * halftone methods of raster data printing.
	 */
	public enum Halftone {
		THRESHOLD(1),
		PATTERNDITHER(2),
		ERRORDIFFUSION(3);

		int mId;

		Halftone(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * check print result enums.
	 * */
	public enum CheckPrintEnd {
		CPE_NO_CHECK(1),
		CPE_SKIP_LAST(2),
		CPE_CHECK(3);

		int mId;

		CheckPrintEnd(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Horizontal alignment enum.
	 */
	public enum Align {
		LEFT(1),
		CENTER(2),
		RIGHT(3);

		int mId;

		Align(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Vertical alignment enum.
	 */
	public enum VAlign {
		TOP(1),
		MIDDLE(2),
		BOTTOM(3);

		int mId;

		VAlign(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Pj roll feed mode enum.
	 */
	public enum PjFeedMode {
		PJ_FEED_MODE_FREE(1),
		PJ_FEED_MODE_FIXEDPAGE(2),
		PJ_FEED_MODE_ENDOFPAGE(3),
		PJ_FEED_MODE_ENDOFPAGERETRACT(4);

		int mId;

		PjFeedMode(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Pj roll case enum.
	 */
	public enum PjRollCase {
		PJ_ROLLCASE_OFF(1),
		PJ_ROLLCASE_ON(2),
		PJ_ROLLCASE_WITH_ANTICURL(3);

		int mId;

		PjRollCase(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Printer Definitions.
	 */
	public enum Model {
		/**
		 * Constants built with the three-argument constructor define their own default paper and
		 * series. The others copy both from another constant, which must be declared above them
		 * because an enum constant cannot refer to one declared later.
		 */
		MW_140BT(0, PaperSize.A7.getPaperId(), PrinterSeries.MOBILE_PRINTER),
		/**
		 * MW_145BT copies MW_140BT, so its default paper is the A7 id 6 and its series is
		 * MOBILE_PRINTER.
		 */
		MW_145BT(1, MW_140BT),
		MW_260(2, PaperSize.A6.getPaperId(), PrinterSeries.MOBILE_PRINTER),
		PJ_522(3, PaperSize.A4.getPaperId(), PrinterSeries.MOBILE_PRINTER),
		PJ_523(4, PJ_522),
		PJ_520(5, PJ_522),
		PJ_560(6, PJ_522),
		PJ_562(7, PJ_522),
		PJ_563(8, PJ_522),
		PJ_622(9, PJ_522),
		PJ_623(10, PJ_522),
		PJ_662(11, PJ_522),
		PJ_663(12, PJ_522),
		RJ_4030(13, PaperSize.CUSTOM.getPaperId(), PrinterSeries.CUSTOM_PAPER_PRINTER),
		RJ_4040(14, RJ_4030),
		RJ_3150(15, RJ_4030),
		RJ_3050(16, RJ_4030),
		/**
		 * For the label series, the default paper is a LabelInfo id rather than a PaperSize id, so
		 * what getDefaultPaper means depends on mSeries.
		 */
		QL_580N(17, LabelInfo.QL700.W38.getId(), PrinterSeries.QL700_LABEL_PRINTER),
		QL_710W(18, QL_580N),
		QL_720NW(19, QL_580N),
		TD_2020(20, RJ_4030),
		TD_2120N(21, RJ_4030),
		TD_2130N(22, RJ_4030),
		PT_E550W(23, LabelInfo.PT.W24.getId(), PrinterSeries.PT_LABEL_PRINTER),
		PT_P750W(24, PT_E550W),
		TD_4100N(25, RJ_4030),
		TD_4000(26, RJ_4030),
		PJ_762(27, PJ_522),
		PJ_763(28, PJ_522),
		PJ_773(29, PJ_522),
		PJ_722(30, PJ_522),
		PJ_723(31, PJ_522),
		PJ_763MFi(32, PJ_522),
		/**
		 * Id 33 belongs to no model, so valueFromID(33) falls through to UNSUPPORTED.
		 */
		MW_145MFi(34, MW_140BT),
		MW_260MFi(35, MW_260),
		PT_P300BT(36, LabelInfo.PT3.W12.getId(), PrinterSeries.PT3_LABEL_PRINTER),
		PT_E850TKW(37, LabelInfo.PT.W36.getId(), PrinterSeries.PT_LABEL_PRINTER),
		PT_D800W(38, PT_E850TKW),
		PT_P900W(39, PT_E850TKW),
		PT_P950NW(40, PT_E850TKW),
		RJ_4030Ai(41, RJ_4030),
		PT_E800W(42, PT_E850TKW),
		QL_1050(43, LabelInfo.QL1000.W38.getId(), PrinterSeries.QL1000_LABEL_PRINTER),
		QL_1060(44, QL_1050),
		RJ_2030(45, RJ_4030),
		RJ_2050(46, RJ_4030),
		RJ_2140(47, RJ_4030),
		RJ_2150(48, RJ_4030),
		RJ_3050Ai(49, RJ_4030),
		RJ_3150Ai(50, RJ_4030),
		QL_800(51, QL_580N),
		QL_810W(52, QL_580N),
		QL_820NWB(53, QL_580N),
		UNSUPPORTED(255, PaperSize.CUSTOM.getPaperId(), PrinterSeries.UNSUPPORTED);

		int mId;
		PrinterSeries mSeries;
		final int mDefaultPaper;

		Model(int id, int defaultPaper, PrinterSeries series) {
			mId = id;
			mDefaultPaper = defaultPaper;
			mSeries = series;
		}

		/**
		 * Reads the source constant's paper through getDefaultPaper and its series field directly,
		 * then passes them with the new id to the main constructor.
		 */
		Model(int id, Model m) {
			this(id, m.getDefaultPaper(), m.mSeries);
		}

		/**
		 * Searches every constant in turn. A miss logs the id and returns UNSUPPORTED instead of
		 * null. An id of 255 also returns UNSUPPORTED, so the result alone cannot tell a miss from
		 * a real 255.
		 */
		public static Model valueFromID(int id) {
			for (Model m :values()) {
				if (m.getId() == id) return m;
			}
			Log.d("Brother Print SDK", "no such Model object for the id: " + id);
			return UNSUPPORTED;
		}

		public int getDefaultPaper() {
			return mDefaultPaper;
		}

		int getId() {return mId;}

		/**
		 * True only for RJ_4030 and the constants that copy it, which are the RJ and TD models.
		 */
		boolean customPaperPrinter() {
			return mSeries == PrinterSeries.CUSTOM_PAPER_PRINTER;
		}

		/**
		 * Mobile, custom-paper and unsupported models give false.
		 */
		boolean labelPrinter() {
			return mSeries == PrinterSeries.PT3_LABEL_PRINTER
					|| mSeries == PrinterSeries.PT_LABEL_PRINTER
					|| mSeries == PrinterSeries.QL1000_LABEL_PRINTER
					|| mSeries == PrinterSeries.QL700_LABEL_PRINTER;
		}

		/**
		 * Hands id to the getId(int) of the LabelInfo type that matches this model's series. For
		 * example, PT_P750W has the series PT_LABEL_PRINTER and so uses LabelInfo.PT. Models
		 * outside the four label series get 255.
		 */
		int getLabelID(int id) {
			return mSeries == PrinterSeries.PT3_LABEL_PRINTER ? LabelInfo.PT3.getId(id)
					: mSeries == PrinterSeries.PT_LABEL_PRINTER ? LabelInfo.PT.getId(id)
					: mSeries == PrinterSeries.QL700_LABEL_PRINTER ? LabelInfo.QL700.getId(id)
					: mSeries == PrinterSeries.QL1000_LABEL_PRINTER ? LabelInfo.QL1000.getId(id)
					: 255;
		}

		/**
		 * Returns the declaration position of the constant that the series' LabelInfo valueFromID
		 * gives for id, not the id itself. Models outside the label series get 255, the same value
		 * getLabelID gives them.
		 */
		int getLabelOrder(int id) {
			return mSeries == PrinterSeries.PT3_LABEL_PRINTER ? LabelInfo.PT3.valueFromID(id).ordinal()
					: mSeries == PrinterSeries.PT_LABEL_PRINTER ? LabelInfo.PT.valueFromID(id).ordinal()
					: mSeries == PrinterSeries.QL700_LABEL_PRINTER ? LabelInfo.QL700.valueFromID(id).ordinal()
					: mSeries == PrinterSeries.QL1000_LABEL_PRINTER ? LabelInfo.QL1000.valueFromID(id).ordinal()
					: 255;
		}
	}

	/**
	 * Printer Series.
	 */
	public enum PrinterSeries{
		/**
		 * These constants carry no ids; Model compares series by identity only.
		 */
		CUSTOM_PAPER_PRINTER,
		PT_LABEL_PRINTER,
		PT3_LABEL_PRINTER,
		QL700_LABEL_PRINTER,
		QL1000_LABEL_PRINTER,
		MOBILE_PRINTER,
		UNSUPPORTED,
	}

	/**
	 * device port information enum, the mId is device port number.
	 */
	public enum Port {
		/**
		 * The ids are not consecutive: 3 is unused and FILE takes 255.
		 */
		USB(1),
		BLUETOOTH(2),
		NET(4),
		FILE(255);

		int mId;

		Port(int id) { mId = id; }
		int getId() { return mId; }
	}

	/**
	 * Print Error Code.
	 */
	public enum ErrorCode{
		/**
		 * ERROR_NONE is 1, not 0, so a zero id matches nothing and valueFromID maps it to
		 * ERROR_INTERNAL_ERROR.
		 */
		ERROR_NONE(1),
		ERROR_NOT_SAME_MODEL(2),
		ERROR_BROTHER_PRINTER_NOT_FOUND(3),
		ERROR_PAPER_EMPTY(4),
		ERROR_BATTERY_EMPTY(5),
		ERROR_COMMUNICATION_ERROR(6),

		ERROR_OVERHEAT(7),
		ERROR_PAPER_JAM(8),
		ERROR_HIGH_VOLTAGE_ADAPTER(9),
		ERROR_CHANGE_CASSETTE(10),
		ERROR_FEED_OR_CASSETTE_EMPTY(11),
		ERROR_SYSTEM_ERROR(12),
		ERROR_NO_CASSETTE(13),
		ERROR_WRONG_CASSETTE_DIRECT(14),
		ERROR_CREATE_SOCKET_FAILED(15),
		ERROR_CONNECT_SOCKET_FAILED(16),
		ERROR_GET_OUTPUT_STREAM_FAILED(17),
		ERROR_GET_INPUT_STREAM_FAILED(18),
		ERROR_CLOSE_SOCKET_FAILED(19),
		ERROR_OUT_OF_MEMORY(20),
		ERROR_SET_OVER_MARGIN(21),
		ERROR_NO_SD_CARD(22),
		ERROR_FILE_NOT_SUPPORTED(23),
		ERROR_EVALUATION_TIMEUP(24),
		ERROR_WRONG_CUSTOM_INFO(25),
		ERROR_NO_ADDRESS(26),
		ERROR_NOT_MATCH_ADDRESS(27),
		ERROR_FILE_NOT_FOUND(28),

		// Template
		ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL(29),
		ERROR_TEMPLATE_NOT_TRANS_MODEL(30),
		ERROR_COVER_OPEN(31),
		ERROR_WRONG_LABEL(32),
		ERROR_PORT_NOT_SUPPORTED(33),
		ERROR_WRONG_TEMPLATE_KEY(34),
		ERROR_BUSY(35),
		ERROR_TEMPLATE_NOT_PRINT_MODEL(36),
		ERROR_CANCEL(37),
		ERROR_PRINTER_SETTING_NOT_SUPPORTED(38),

		ERROR_INVALID_PARAMETER(39),
		ERROR_INTERNAL_ERROR(40),
		ERROR_TEMPLATE_NOT_CONTROL_MODEL(41),
		ERROR_TEMPLATE_NOT_EXIST(42),

		/**
		 * Id 43 is skipped, so valueFromID(43) also yields ERROR_INTERNAL_ERROR.
		 */
		ERROR_BUFFER_FULL(44),
		ERROR_TUBE_EMPTY(45),
		ERROR_TUBE_RIBBON_EMPTY(46),
		ERROR_UPDATE_FRIM_NOT_SUPPORTED(47),
		ERROR_OS_VERSION_NOT_SUPPORTED(48),
		ERROR_RESOLUTION_MODE(49),
		ERROR_POWER_CABLE_UNPLUGGING(50),
		ERROR_BATTERY_TROUBLE(51),
		ERROR_UNSUPPORTED_MEDIA(52),
		ERROR_TUBE_CUTTER(53),
		ERROR_UNSUPPORTED_TWO_COLOR(54),
		ERROR_UNSUPPORTED_MONO_COLOR(55);

		int mId;

		ErrorCode(int id) { mId = id; }
		int getId() { return mId; }

		/**
		 * An unknown id returns ERROR_INTERNAL_ERROR, the same constant as a real id 40, so
		 * callers get no separate not-found case.
		 */
		public static ErrorCode valueFromID(int id) {
			for (ErrorCode e: values()) {
				if (e.getId() == id) return e;
			}
			Log.d("Brother Print SDK", "no such ErrorCode object for the id: " + id);
			return ERROR_INTERNAL_ERROR;
		}
	}

	/**
	 * Printer setting item definitions.
	 * */
	public enum PrinterSettingItem {
		/**
		 * The ids are not in declaration order. NET_USED_IPV6 (0x03) is declared after 0x0b, and
		 * 0x20 and 0x29 to 0x2b have no constant, so lookups must go through valueFromID.
		 */
		NET_BOOTMODE(0x01),
		NET_INTERFACE(0x02),
		NET_IPV4_BOOTMETHOD(0x05),
		NET_STATIC_IPV4ADDRESS(0x06),
		NET_SUBNETMASK(0x07),
		NET_GATEWAY(0x08),
		NET_DNS_IPV4_BOOTMETHOD(0x09),
		NET_PRIMARY_DNS_IPV4ADDRESS(0x0a),
		NET_SECOND_DNS_IPV4ADDRESS(0x0b),
		NET_USED_IPV6(0x03),
		NET_PRIORITY_IPV6(0x04),
		NET_IPV6_BOOTMETHOD(0x0c),
		NET_STATIC_IPV6ADDRESS(0x0d),
		NET_PRIMARY_DNS_IPV6ADDRESS(0x0e),
		NET_SECOND_DNS_IPV6ADDRESS(0x0f),
		NET_IPV6ADDRESS_LIST(0x10),
		NET_COMMUNICATION_MODE(0x11),
		NET_SSID(0x12),
		NET_CHANNEL(0x13),
		NET_AUTHENTICATION_METHOD(0x14),
		NET_ENCRYPTIONMODE(0x15),
		NET_WEPKEY(0x16),
		NET_PASSPHRASE(0x17),
		NET_USER_ID(0x18),
		NET_PASSWORD(0x19),
		NET_NODENAME(0x1a),
		WIRELESSDIRECT_KEY_CREATE_MODE(0x1b),
		WIRELESSDIRECT_SSID(0x1c),
		WIRELESSDIRECT_NETWORK_KEY(0x1d),

		BT_ISDISCOVERABLE(0x1e),
		BT_DEVICENAME(0x1f),
		BT_PINCODE(0x21),
		BT_BOOTMODE(0x22),

		PRINT_JPEG_HALFTONE(0x25),
		PRINT_JPEG_SCALE(0x26),
		PRINT_DENSITY(0x27),
		PRINT_SPEED(0x28),

		PRINTER_POWEROFFTIME(0x23),
		PRINTER_POWEROFFTIME_BATTERY(0x24),

		BT_AUTO_CONNECTION(0x2c),

		UNSUPPORTED(0xff);

		int mId;

		PrinterSettingItem(int id) {mId = id;}
		int getId() {return mId;}

		/**
		 * A miss logs the id and returns UNSUPPORTED, which is also the match for 0xff.
		 */
		public static PrinterSettingItem valueFromID(int id) {
			for (PrinterSettingItem m : values()) {
				if (m.getId() == id) return m;
			}
			Log.d("Brother Print SDK", "no such PrinterSettingItem object for the id: " + id);
			return UNSUPPORTED;
		}
	}

	/**
	 * Message definitions.
	 */
	public enum Msg {
		/**
		 * Ids run from 1 to 38 in declaration order, and MESSAGE_ERROR sits apart at 255.
		 */
		MESSAGE_START_COMMUNICATION(1),
		MESSAGE_START_CONNECT(2),
		MESSAGE_END_CONNECTED(3),
		MESSAGE_START_GET_OUTPUT_STREAM(4),
		MESSAGE_END_GET_OUTPUT_STREAM(5),
		MESSAGE_START_GET_INPUT_STREAM(6),
		MESSAGE_END_GET_INPUT_STREAM(7),
		MESSAGE_START_SEND_STATUS_REQUEST(8),
		MESSAGE_END_SEND_STATUS_REQUEST(9),
		MESSAGE_START_READ_PRINTER_STATUS(10),
		MESSAGE_END_READ_PRINTER_STATUS(11),
		MESSAGE_START_CREATE_DATA(12),
		MESSAGE_END_CREATE_DATA(13),
		MESSAGE_START_SEND_DATA(14),
		MESSAGE_END_SEND_DATA(15),
		MESSAGE_START_SEND_TEMPLATE(16),
		MESSAGE_END_SEND_TEMPLATE(17),
		MESSAGE_START_SOCKET_CLOSE(18),
		MESSAGE_END_SOCKET_CLOSE(19),
		MESSAGE_END_COMMUNICATION(20),
		MESSAGE_PRINT_COMPLETE(21),
		MESSAGE_PRINT_ERROR(22),
		MESSAGE_PAPER_EMPTY(23),
		MESSAGE_START_COOLING(24),
		MESSAGE_END_COOLING(25),
		MESSAGE_PREPARATION(26),

		// label peel
		MESSAGE_WAIT_PEEL(27),
		// printer setting
		MESSAGE_START_UPDATE_BLUETOOTH_SETTING(28),
		MESSAGE_END_UPDATE_BLUETOOTH_SETTING(29),
		MESSAGE_START_GET_BLUETOOTH_SETTING(30),
		MESSAGE_END_GET_BLUETOOTH_SETTING(31),

		MESSAGE_START_GET_TEMPLATE_LIST(32),
		MESSAGE_END_GET_TEMPLATE_LIST(33),
		MESSAGE_START_REMOVE_TEMPLATE_LIST(34),
		MESSAGE_END_REMOVE_TEMPLATE_LIST(35),
		MESSAGE_CANCEL(36),

		MESSAGE_START_TRANSFER_FIRM(37),
		MESSAGE_END_TRANSFER_FIRM(38),

		MESSAGE_ERROR (255);

		int mId;

		Msg(int id) { mId = id; }
		int getId() { return  mId; }

		/**
		 * Unknown ids become MESSAGE_ERROR, the same constant as id 255.
		 */
		public static Msg valueFromID(int id) {
			for (Msg m: values()) {
				if (m.getId() == id) return m;
			}
			Log.d("Brother Print SDK", "no such Msg object for the id: " + id);
			return MESSAGE_ERROR;
		}
	}

	/**
	 * Print Resolution Mode.
	 */
	public enum PrintQuality {
		LOW_RESOLUTION(1),
		NORMAL(2),
		DOUBLE_SPEED(3),
		HIGH_RESOLUTION(4);

		int mId;

		PrintQuality(int id) { mId = id; }
		int getId() { return mId; }
	}

}
