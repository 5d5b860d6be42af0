/*
 * Drives a label printer from Android. It turns images, PDF pages and command or template files
 * into jobs, talks over Bluetooth, Wi‑Fi or USB, and reads status, settings and versions, leaving
 * raster and protocol work to JNIWrapper. Settings must be stored first through setPrinterInfo,
 * which copies them into mJniRasterParam and passes that to JNIWrapper.init. Most device
 * operations reset the shared error code and cancel flag, call init() to open the connection and
 * start a TimerThread, make one JNIWrapper call through a ConnectionObserver, then call finish()
 * to close, delete work files and stop the timer. Status, cancel flag, spec, settings and temp
 * paths are static and shared by every instance.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;
import com.obvovan.ptouch.sdk.connection.BaseConnect;
import com.obvovan.ptouch.sdk.connection.BluetoothConnection;
import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;
import com.obvovan.ptouch.sdk.connection.UsbConnection;
import com.obvovan.ptouch.sdk.connection.UsbConnectionSetting;
import com.obvovan.ptouch.sdk.connection.WifiConnection;
import com.obvovan.ptouch.sdk.connection.WifiConnectionSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

/**
 * Printerクラス
 * 
 */
public class Printer {
	/**
	 * Name of the scratch file, appended both to the work folder (bytePath) and to its parent
	 * folder (byteFilePath).
	 */
	private static final String TEMP_FILE_NAME = "/temp.dat";
	private static final String TEMP_JPEG_NAME = "/temp.jpeg";
	private static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
	/**
	 * Evaluated once when the class loads. The template folder lies inside TEMP_FILE_PATH's
	 * folder, so that parent must exist before mkdir can make this one, because mkdir creates no
	 * parents. finish() deletes the plain files here, and the folder itself, after each operation.
	 */
	public static final String WORK_PATH = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk" + "/template";
	/**
	 * Reassigned along several paths: getByteFilePath points it at the parent's temp.dat,
	 * getTempJpegPath at WORK_PATH/temp.jpeg, and sendPrintData at the caller's image. decodeFile
	 * then reads whatever it holds, which is how the JPEG from convertToJpeg reaches
	 * sendPrintData.
	 */
	public static String byteFilePath;						
	/**
	 * Scratch file handed to native code as BitmapData.bitmapFile. getBytePath sets it, and
	 * deleteTempFile clears it only when it found the file.
	 */
	public static String bytePath;
	
	public static final String TAG = "Brother Print SDK";
	
	/**
	 * Set by getPrinterSpec. getCom needs it to be non-null to build a USB connection, and
	 * getLabelParam reads head pins from it.
	 */
	private static PrinterSpec mSpec;		
	/**
	 * One PrinterStatus shared by every instance and passed to each connection object. Operations
	 * report through its errorCode instead of exceptions, so a call's outcome is whatever
	 * errorCode holds when the call returns.
	 */
	private static PrinterStatus mResult;

	private Paper mPaper;
	
	/**
	 * Settings from setPrinterInfo. The field is static, so a second Printer sees the same object
	 * and may change it. init() reports ERROR_INVALID_PARAMETER while it is null.
	 */
	private static PrinterInfo mPrinterInfo = null;			

	private static final int QUALITY = 100;									// ジペグの圧縮率
	/**
	 * Native print parameters. createRasterPrint rebuilds them from PrinterInfo, and each
	 * JNIWrapper.init call pushes them into native code. Direct edits, as made by printPdfFile,
	 * printPDF and setCustomPaper, only take effect once an init call runs.
	 */
	private final JNIRasterParam mJniRasterParam;
	
	/**
	 * Static cancel flag. cancel() sets it, TimerThread and openNoMacAddress poll it, and each
	 * operation clears it when it starts.
	 */
	private static boolean mCancel = false;
	
	public static PrinterSpec getSpec() {
		return mSpec;
	}

	public static void setSpec(PrinterSpec spec) {
		mSpec = spec;
	}

	public static PrinterStatus getResult() {
		return mResult;
	}

	public static void setResult(PrinterStatus result) {
		Printer.mResult = result;
	}

	public static boolean isCancel() {
		return mCancel;
	}

	public static void setCancel(boolean flag) {
		Printer.mCancel = flag;
	}

	public static String getMacAddressBySDK() {
		return mMacAddressBySDK;
	}

	public static void setMacAddressBySDK(String macAddress) {
		Printer.mMacAddressBySDK = macAddress;
		
	}
	

	
	public static PrinterInfo getUserPrinterInfo() {
		return mPrinterInfo;
	}

	public static void setUserPrinterInfo(PrinterInfo info) {
		mPrinterInfo = info;
	}

	/**
	 * Once openNoMacAddress has set it, later Bluetooth connects without a MAC try only the paired
	 * device with this address.
	 */
	private static String mMacAddressBySDK = "";			// 自動でプリンタ検索した場合に値が入る

	
	/**
	 * init() creates it only when it is null, and finish() stops and clears it, so one timer
	 * covers each operation from init to finish.
	 */
	private TimerThread timerTh;
	/**
	 * Current connection. getCom creates it, and finish() closes and nulls it unless the multi
	 * flag keeps it open between operations.
	 */
	private BaseConnect mConnect;
	
	/**
	 * Creates the shared PrinterStatus only once, so a new instance keeps the status that earlier
	 * instances wrote.
	 */
	public Printer() {
		if(Printer.getResult() == null)
			Printer.setResult(new PrinterStatus());
		mJniRasterParam = new JNIRasterParam();
	}
	
	/**
	 * Reads the bytes as a signed big-endian integer and keeps its low 64 bits. It subtracts a
	 * fixed offset and divides by 10000 to get the milliseconds Date expects, so the input counts
	 * ten-thousandths of a millisecond. Example: the offset plus 10000 gives Date(1), one
	 * millisecond after the epoch.
	 */
	public static Date getDate(byte[] timestamp) {
		BigInteger bi = new BigInteger(timestamp);
		long ns = (bi.longValue() - 116444736000000000L) / 10000L;
		return new Date(ns);
	}
	
	
	/**
	 * 作業用ファイルのパスを生成<br>
	 * @return true : 成功<br> false : 失敗 <br>
	 */
	private boolean getBytePath() {
		// Returns false only when the template folder was missing and mkdir failed; a folder that
		// already exists counts as success.
		boolean bRet = true;
		
		// The parent folder must be made first, because the mkdir below makes only the last level.
		// This call also resets byteFilePath to the parent's temp.dat.
		getByteFilePath();
		File newdir = new File(WORK_PATH);
		if (!newdir.exists()) {
			bRet = newdir.mkdir();
		}
		bytePath = WORK_PATH + TEMP_FILE_NAME;

		

		return bRet;
	}

	/**
	 * 作業用ファイルのパスを生成（作業フォルダの親フォルダ）<br>
	 * @return true : 成功<br> false : 失敗 <br>
	 */
	private boolean getByteFilePath() {
		boolean bRet = true;
		String path = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;
		File newdir = new File(path);
		if (!newdir.exists()) {
			bRet = newdir.mkdir();
		}
		byteFilePath = path + TEMP_FILE_NAME;

		return bRet;
	}

	/**
	 * 作業用ファイル削除<br>
	 */
	private void deleteTempFile() {
		// bytePath lies inside WORK_PATH, which tempFileDelete has usually emptied already. In
		// that case the file is absent and bytePath keeps its value.
		if (null != bytePath) {
			File tmpfile = new File(bytePath);
			if (true == tmpfile.exists()) {
				tmpfile.delete();
				bytePath = null;
			}
		}
	}
	
	/**
	 * 用紙リストを返す。<p>
	 * @return 用紙リストの配列
	 */
	public Paper[] getPaperList() {
		// Unlike setPaper(int), which reads the list as the last init left it, this first re-inits
		// native code with the current mJniRasterParam.
		JNIWrapper.init(mJniRasterParam);
		return JNIWrapper.getPaperList();
		
	}
	
	/*
	 *  用紙情報を設定
	 */
	private boolean setPaper(int id) {
		boolean bRet = true;
		Paper[] paperList = JNIWrapper.getPaperList();
		
		bRet = false;
		// Linear search in which the first paper with a matching id wins. When none matches, only
		// a log line is written and mPaper keeps its previous value, so checkPaper can still pass
		// with an older paper.
		for (Paper paper : paperList) {
			if (paper.mPaperId == id) {
				setPaper(paper);
				bRet = true;
				break;
			}
		}
		if (bRet == false)
			Logger.f_d(TAG, "setPaper paper error");
	
		return bRet;
	}

	/**
	 * このプリンタの詳細を返す。<p>
	 * @return プリンタの詳細
	 */
	public PrinterSpec getPrinterSpec() {
		Logger.f_d(TAG, "getPrinterSpec start");
		// Called from setPrinterInfo, setCustomPaper, setLabelInfo and from init() on its success
		// path, so the spec follows the parameters last given to JNIWrapper.init.
		setSpec(JNIWrapper.getPrinterSpec());
		Logger.f_d(TAG, "Headpin=" + getSpec().mHeadpin + "UsdId"+getSpec().mUsdId+"ModelId" + getSpec().mModelId);
		
		return getSpec();
	}

	/**
	 * 印刷データのラスタ形式情報を生成
	 */
	private void createRasterPrint() {
			
		// Makes sure the work folders exist and the scratch path is set before the parameters are
		// copied.
		getBytePath();
		// Precondition: the static PrinterInfo is set; setPrinterInfo and setCustomPaper store or
		// check it before calling here.
		mJniRasterParam.portId = Printer.getUserPrinterInfo().port.getId();					// インターフェース
		mJniRasterParam.modelId = Printer.getUserPrinterInfo().printerModel.getId();			// プリンター機種名
		mJniRasterParam.dashLine = Printer.getUserPrinterInfo().dashLine;						// ダッシュライン
		mJniRasterParam.orientation =  Printer.getUserPrinterInfo().orientation.getId();		// 印刷の向き
		mJniRasterParam.numberOfCopies =  Printer.getUserPrinterInfo().numberOfCopies;		// 印刷枚数

		mJniRasterParam.halftone =  Printer.getUserPrinterInfo().halftone.getId();			// 2値化モード
		mJniRasterParam.printMode =  Printer.getUserPrinterInfo().printMode.getId();			// 印刷モード
		mJniRasterParam.align =  Printer.getUserPrinterInfo().align.getId();					// 横方向配置
		mJniRasterParam.valign =  Printer.getUserPrinterInfo().valign.getId();				// 縦方向配置
		mJniRasterParam.paperPosition =  Printer.getUserPrinterInfo().paperPosition.getId();	// 用紙位置
		mJniRasterParam.pjCarbon =  Printer.getUserPrinterInfo().pjCarbon;
		mJniRasterParam.pjFeedMode =  Printer.getUserPrinterInfo().pjFeedMode.getId();		// 用紙送りモード
		
		mJniRasterParam.customPaperWidth =  Printer.getUserPrinterInfo().customPaperWidth;	// カスタムペーパー幅
		mJniRasterParam.customPaperLength =  Printer.getUserPrinterInfo().customPaperLength;	// カスタムペーパー長さ
		mJniRasterParam.customFeed =  Printer.getUserPrinterInfo().customFeed;					// カスタムペーパーフィード
		
		mJniRasterParam.rotate180 =  Printer.getUserPrinterInfo().rotate180;
		mJniRasterParam.peelMode =  Printer.getUserPrinterInfo().peelMode;
		mJniRasterParam.mirrorPrint = Printer.getUserPrinterInfo().mirrorPrint;
		mJniRasterParam.mode9 =  Printer.getUserPrinterInfo().mode9;
		mJniRasterParam.marginLeft =  Printer.getUserPrinterInfo().margin.left;
		mJniRasterParam.marginTop = Printer.getUserPrinterInfo().margin.top;
		mJniRasterParam.speed = Printer.getUserPrinterInfo().pjSpeed;
		mJniRasterParam.rollPrinterCase = Printer.getUserPrinterInfo().rollPrinterCase.getId();
		// Clamps the threshold to 0–256: 300 becomes 256, -5 becomes 0, and 128 passes through
		// unchanged.
		if (Printer.getUserPrinterInfo().thresholdingValue > 256)
			mJniRasterParam.halfThreshold = 256;
		else if (Printer.getUserPrinterInfo().thresholdingValue < 0)
			mJniRasterParam.halfThreshold = 0;
		else
			mJniRasterParam.halfThreshold = Printer.getUserPrinterInfo().thresholdingValue;
		mJniRasterParam.scale = Printer.getUserPrinterInfo().scaleValue;
		mJniRasterParam.skipStatusCheck = Printer.getUserPrinterInfo().skipStatusCheck;
		mJniRasterParam.checkPrintEnd = Printer.getUserPrinterInfo().checkPrintEnd.getId();
		mJniRasterParam.dashLine = Printer.getUserPrinterInfo().dashLine;
		mJniRasterParam.savePrnPath = Printer.getUserPrinterInfo().savePrnPath;
		mJniRasterParam.overwrite = Printer.getUserPrinterInfo().overwrite;
		mJniRasterParam.isLabelEndCut = Printer.getUserPrinterInfo().isLabelEndCut;
		mJniRasterParam.printQuality = Printer.getUserPrinterInfo().printQuality.getId();
		mJniRasterParam.isCutMark = Printer.getUserPrinterInfo().isCutMark;
		mJniRasterParam.labelMargin = Printer.getUserPrinterInfo().labelMargin;
		mJniRasterParam.density = Printer.getUserPrinterInfo().pjDensity; 
		// An empty customPaper leaves the previous customPaperPath in place, such as one set by
		// setCustomPaper. A non-empty value replaces it.
		if ("".equals(Printer.getUserPrinterInfo().customPaper) == false) 										// カスタムペーパーの設定ファイルパスを設定
			mJniRasterParam.customPaperPath = Printer.getUserPrinterInfo().customPaper;
		// For custom-paper models the density comes from rjDensity instead of pjDensity, and the
		// caller's PrinterInfo is changed to PaperSize.CUSTOM.
		if (Printer.getUserPrinterInfo().printerModel.customPaperPrinter()) {									// カスタムペーパー印刷
			mJniRasterParam.density = Printer.getUserPrinterInfo().rjDensity; 
			Printer.getUserPrinterInfo().paperSize = PaperSize.CUSTOM;
		}
		// Fills paperId and the cut and tape flags. For label printers, an index the model cannot
		// map stops it early and leaves those values as they were.
		setLabelInfoToRasterParam(Printer.getUserPrinterInfo().labelNameIndex);
		
		mJniRasterParam.rawMode = Printer.getUserPrinterInfo().rawMode;
		mJniRasterParam.trimTapeAfterData = Printer.getUserPrinterInfo().trimTapeAfterData;
		
	}



	/**
	 * 画像ファイルまたはprnファイルを印刷<p>
	 * 画像ファイルはJpeg,Bitmap,PNGに対応<br>
	 * @param filepath 画像ファイル(jpeg/bmp/png)またはprnファイルのパス
	 * @return PrinterStatus型の戻り値
	 * 
	 */
	public PrinterStatus printFile(String filepath) {
		// The extension is everything after the last dot; with no dot, lastIndexOf gives -1 and
		// the whole path is tested. Image extensions are compared ignoring case, but only
		// lowercase "prn" reaches sendFile, so "a.PRN" is reported as ERROR_FILE_NOT_SUPPORTED.
		String extension = filepath.substring(
				filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length());
		
		if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") //
				|| extension.equalsIgnoreCase("bmp")|| extension.equalsIgnoreCase("png")) {			//画像ファイル
			// The helpers' own return values are not used; both write into the shared
			// PrinterStatus that is returned below.
			sendPrintData(filepath);
			
		} else if (extension.equals("prn")) {												//*.prn(コマンド)ファイル
			sendFile(filepath);
			
			
		} else {																			//未対応
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}

		return getResult();
	}

	private PrinterStatus sendPrintData(String filedata) {

		// Chain: connect, check the paper, optionally resize into a JPEG, decode, then printImage.
		// Each failure before printImage goes through finish(), so the connection and the timer
		// are released.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		Bitmap outputimg = null;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		
		if (!checkPaper()) {
			finish();
			return getResult();
		}
		// With softFocusing, convertToJpeg writes the resized image to WORK_PATH/temp.jpeg and
		// points byteFilePath there. Otherwise byteFilePath is the caller's own file.
		if (getUserPrinterInfo().softFocusing) {
			getResult().errorCode = convertToJpeg(filedata);
		} else
			byteFilePath = filedata;
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		outputimg = decodeFile(byteFilePath);
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		// printImage runs init() again. mConnect and timerTh already exist, so that pass only
		// re-inits native code, reloads the spec and calls open. A null bitmap from decodeFile
		// becomes ERROR_FILE_NOT_SUPPORTED there.
		return printImage(outputimg);
		
	}
	
	private boolean sendFile(String filepath) {

		// Returns true once the prn file has been handed over, even if native code then set an
		// error; the real outcome is in getResult().
		Boolean bRet = false;
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		Logger.f_d(TAG, "sendFile start");
		
		/* 通信開始処理 */
		init();
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
			JNIWrapper.sendPrn(connectionObserver ,filepath);
			/* 通信終了処理 */
			finish();
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Round trip through native code. The bitmap's pixels are written to bytePath, and
	 * saveBitmapJNI processes them with the given halftone, threshold and gamma into
	 * WORK_PATH/print.data. The result is read back one byte per pixel in row order. The input
	 * bitmap is changed in place and returned, or null is returned when the work folder cannot be
	 * made.
	 */
	public Bitmap saveBitmap(Bitmap outputimg, int halftone, int halfThreshold, int gamaAdjust) {
		
		BitmapData bitmapData = new BitmapData();
		
		bitmapData.bitmapHeight = outputimg.getHeight();
		bitmapData.bitmapWidth = outputimg.getWidth();
		bitmapData.bitmapFile = bytePath;
		

		File newdir = new File(WORK_PATH);
		if (!newdir.exists()) {
			if (!newdir.mkdir()) {
				outputimg = null;
				return outputimg;
			}
		}
		
		
		String savePath =WORK_PATH+"/print.data";
		// bytePath must already be set by init() or createRasterPrint, because this method does
		// not call getBytePath.
		JNIWrapper.byteFileWriteRGB(outputimg,bytePath);
		JNIWrapper.saveBitmapJNI(bitmapData,savePath, halftone, halfThreshold, gamaAdjust);
		
		byte[] readdata = readBinaryDataFromFile(savePath);
		int height = outputimg.getHeight();
		int width = outputimg.getWidth();
		
		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				// The index is y*width+x, so for width 100, pixel (3,2) reads byte 203. A non-zero
				// byte becomes 0x00ffffff and a zero byte becomes 0; both values carry a zero
				// alpha byte.
				if (readdata[y* width + x] != 0x00)
					outputimg.setPixel(x, y, 0x00ffffff);
				else
					outputimg.setPixel(x, y, 0);
			}
			
		}
		// Removes print.data and the other work files, together with the folder.
		tempFileDelete();
		return outputimg;
		
	}
	/**
	 * Only plain files are removed. If a subfolder remains, deleting the folder fails and the
	 * folder stays.
	 */
	private void tempFileDelete() {
		File folder = new File(WORK_PATH);
		if (folder.exists())
		{
		    File[] files = new File(WORK_PATH).listFiles();

		    for (File file : files) {
		        if(file.isFile()) 
		            file.delete();
		    }
		    folder.delete();

		}
	}

	/**
	 * 画像データを印刷する。<br>
	 * @param bmp 画像データ
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus printImage(Bitmap bmp) {
		Logger.f_d(TAG, "printImage start");
		// Public entry point, and also the last step of sendPrintData and printPdfFile. It ends
		// with finish(), so a multi-session connection survives only when no error occurred.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		if (bmp == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
		} else {
			init();
			
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				return getResult();
			}
			
			if (!checkPaper()) {
				finish();
				return getResult();
			}
			
			ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
			BitmapData bitmapData = new BitmapData();
			bitmapData.bitmapHeight = bmp.getHeight();
			bitmapData.bitmapWidth = bmp.getWidth();
			bitmapData.bitmapFile = bytePath;
			
			// Hands the bitmap, its size and the scratch path to native code, which sends the job
			// through the observer's connection using the parameters from the last
			// JNIWrapper.init.
			JNIWrapper.print(bmp, bitmapData, connectionObserver);

			// The caller's bitmap is recycled here, so it cannot be drawn or printed again after
			// this call.
			if (!bmp.isRecycled())
				bmp.recycle();

			finish();
		}
		return getResult();
	}

	/**
	 * 用紙情報が設定されているかを確認<br>
	 * @return true / false
	 */
	private boolean checkPaper() {
		// mPaper is set through setPaper during setPrinterInfo, setLabelInfo or getLabelParam.
		// When it is null, the error code separates custom-paper models (ERROR_WRONG_CUSTOM_INFO)
		// from other models (ERROR_WRONG_LABEL).
		boolean bRet = false;

		if (getPaper() == null) {
			if (Printer.getUserPrinterInfo().printerModel.customPaperPrinter()) {
				Logger.f_d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
			} else {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
			}
			bRet = false;
		} else {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * PDFファイルをPdfRendererでラスタ画像に変換後に印刷<br>
	 * @param filepath PDFファイルのパス
	 * @param pagenum 印刷するページ
	 * @return PrinterStatus型の戻り値
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPdfFile(String filepath, int pagenum) {
		Bitmap bitmap = null;
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		// PdfRenderer needs API 21. Older systems get ERROR_OS_VERSION_NOT_SUPPORTED without the
		// connection being touched.
		if (Build.VERSION.SDK_INT < 21) {
			getResult().errorCode = ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return getResult();
		}
		// Any mode other than FIT_TO_PAPER is forced to ORIGINAL in the native parameters. The
		// change stays in mJniRasterParam until the next createRasterPrint, and native code
		// receives it at the init() below.
		if(mJniRasterParam.printMode != PrintMode.FIT_TO_PAPER.getId()) {
			mJniRasterParam.printMode = PrintMode.ORIGINAL.getId();
		}
		File file = new File(filepath);

		if (false == file.exists()) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}
		
		// The paper is checked before init(), so a missing paper never opens a connection;
		// finish() still runs to clear the work files.
		if (!checkPaper()) {
			finish();
			return getResult();
		}

		init();
		if (getResult().errorCode == ErrorCode.ERROR_NONE) {
			bitmap = printPdfRenderer(file, pagenum);
			// printImage opens, prints and finishes on its own. The finish() below then finds the
			// connection already closed, unless multi mode kept it open.
			if(getResult().errorCode == ErrorCode.ERROR_NONE)
				printImage(bitmap);
		}

		finish();
		return getResult();

	}
	
	/**
	 * PDFファイルをAndJFPDFEMBで変換して印刷<br>
	 * @param filepath ＰＤＦファイルのパス
	 * @param pagenum 印刷するページ
	 * @return PrinterStatus型の戻り値
	 */
	
	@SuppressLint("NewApi")
	public PrinterStatus printPDF(String filepath, int pagenum) {
		// The reverse bound of printPdfFile: this path runs only below API 23. Modes other than
		// FIT_TO_PAPER become FIT_TO_PAGE, judged from PrinterInfo rather than from
		// mJniRasterParam.
		if (Build.VERSION.SDK_INT >= 23) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return getResult();
		}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		if ( getUserPrinterInfo().printMode != PrinterInfo.PrintMode.FIT_TO_PAPER) {
			mJniRasterParam.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE.getId();
		}
		
		File file = new File(filepath);

		if (false == file.exists()) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		if (!checkPaper()) {
			finish();
			return getResult();
		}

		/* 通信開始処理 */
		init();
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			/* 出力 */
			ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
			// No bitmap is passed. printAndJFPDFEMB fills this BitmapData, and printOneBitmap
			// sends it only while the shared error code is still ERROR_NONE.
			BitmapData bitmapData = new BitmapData();		
			bitmapData.bitmapFile = bytePath;
			printAndJFPDFEMB(filepath, pagenum, bitmapData);
			if ( getResult().errorCode == ErrorCode.ERROR_NONE) {
				JNIWrapper.printOneBitmap(bitmapData, connectionObserver);
			}
		}

		/* 通信終了処理 */
		finish();

		return getResult();
	}

	/**
	 * 指定された PDF ファイルが持つページの数を返す（AndJFPDFEMB使用）。<br>
	 * @param filepath PDFファイルの場所
	 * @return PDFページ数
	 */
	@SuppressLint("NewApi")
	public int getPDFPages(String filepath) {
		int ret = 0;
		if (Build.VERSION.SDK_INT >= 23) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return ret;
		}

		// The page count is read only when CanPrint returns a non-zero value. Otherwise, and on
		// API 23 or later, 0 is returned.
		int errcode = AndrJFPDFEMB.CanPrint(filepath);
		if (errcode != 0) {
			ret = AndrJFPDFEMB.GetPageCount(filepath);		
		} 
		return ret;
	}
	
	/**
	 * 指定した PDF ファイルが持つページの数を返す（PdfRenderer使用）。<br>
	 * @param filepath PDFファイルの場所
	 * @return PDFページ数
	 */
	@SuppressLint("NewApi")
	public int getPDFFilePages(String filepath) {
		int ret = 0;
		if (Build.VERSION.SDK_INT < 21) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
		} else {
			// Any IOException, such as a missing or unreadable file, leaves the count at 0 without
			// setting an error code.
			try {
				ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor
						.open(new File(filepath), ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(parcelFileDescriptor);
				ret = renderer.getPageCount();
				renderer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}


	/**
	 * PDFファイルから印刷データを生成<br>
	 * @param filepath ＰＤＦファイルのパス
	 * @param pagenum 印刷するページ
	 * @return 成功の有無
	 */
	private boolean printAndJFPDFEMB(String filepath, int pagenum, BitmapData bitmapData) {
		PdfPrint pdf;
		// The time limit is checked before the extension, so once the limit has passed even a
		// valid PDF gets ERROR_EVALUATION_TIMEUP. printPDF does not read the boolean result; it
		// checks the shared error code instead.
		boolean bRet = false;

		/* timeLimitCheck */
		if (true != timeLimitCheck()) {
			getResult().errorCode = ErrorCode.ERROR_EVALUATION_TIMEUP;
		} else if ((filepath.substring(filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length()))
				.equalsIgnoreCase("pdf")) {
			pdf = new PdfPrint();
			// pagenum is passed to PdfPrint unchanged, together with the current paper.
			pdf.createPrnDataFromPDF(filepath, bitmapData, getPaper(), pagenum);
			if (getResult().errorCode == ErrorCode.ERROR_NONE)
				bRet = true;
		} else {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}

		return bRet;
	}
	
	/**
	 * 初回実行日時をファイルに記録し、そこから62日を超えていればfalseを返す<br>
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean timeLimitCheck() {
		// Elapsed days come from integer division of milliseconds by 86,400,000. So 62 days and 23
		// hours counts as 62 and still passes, while 63 days fails. A file that cannot be read or
		// parsed leaves the result true.
		boolean bRet = true;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String path = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;
		String filepath = path + "/timeLimit.txt";
		File newdir = new File(path);
		if (!newdir.exists()) {
			newdir.mkdir();
		}

		if (true == new File(filepath).exists()) {
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(filepath));
				String time = reader.readLine();
				Date installDate = dateFormat.parse(time);
				reader.close();
				if ((((new Date(System.currentTimeMillis()).getTime()) - (installDate.getTime())) / (1000 * 60 * 60 * 24)) > 62) {
					bRet = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			BufferedWriter writer;
			try {
				// Opened in append mode, but this branch runs only when the file is absent, so the
				// file holds a single timestamp line.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath, true), "UTF-8"));
				Date installDate = new Date(System.currentTimeMillis());
				writer.write(dateFormat.format(installDate));
				writer.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bRet;
	
	}

	/**
	 * Returns the factor that fits an image into the target. Portrait maps image width to
	 * paperWidth and image height to paperHeight; landscape maps image width to paperHeight and
	 * image height to paperWidth. With paperHeight 0, only one axis limits: a portrait image of
	 * 200x400 on 100x0 gives 0.5, while on 100x100 the smaller factor, 0.25, wins.
	 */
	private float calculateScale(int width, int height, int paperWidth, int paperHeight) {
		float ret;
		float resizeScaleWidth;
		float resizeScaleHeight;
		if (mJniRasterParam.orientation == PrinterInfo.Orientation.PORTRAIT.getId()) {
			resizeScaleWidth = (float) paperWidth / width; // 横のスケール
			resizeScaleHeight = (float) paperHeight / height; // 縦のスケール
			ret = resizeScaleWidth;
		} else {
			// In landscape with paperHeight 0 the width factor is 0, so the height factor
			// paperWidth/height is returned: an image of 200x400 on 100x0 gives 0.25.
			resizeScaleWidth = (float) paperHeight / width; // 横のスケール
			resizeScaleHeight = (float) paperWidth / height; // 縦のスケール
			ret = resizeScaleHeight;
		}
		if (paperHeight > 0)
			ret = Math.min(resizeScaleWidth, resizeScaleHeight);

		return ret;
	}

	@SuppressLint("NewApi")
	/**
	 * PDFファイルをラスタ画像（Bitmap)に変換<br>
	 * @param file PDFファイル
	 * @param pagenum 印刷するページ
	 * @return ラスタ画像（Bitmap形式）
	 */
	private Bitmap printPdfRenderer(File file, int pagenum) {
		PdfRenderer renderer = null;
		PdfRenderer.Page page = null;
		Bitmap bitmap = null;
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(parcelFileDescriptor);
			// pagenum is 1-based, so page 1 opens index 0. Example in portrait: a 612x792 page
			// with an image area 696 dots wide and 0 long scales by 696/612≈1.137, giving a
			// 696x900 bitmap whose height is truncated from 900.7.
			page = renderer.openPage(pagenum - 1);
			int pdfWidth = page.getWidth();
			int pdfHeight = page.getHeight();
			int paperWidth = getPaper().mImageAreaWidthDot;
			int paperHeight = getPaper().mImageAreaHeightDot;
			// FIT_TO_PAPER sizes the page against the whole paper; the other modes size it against
			// the printable image area.
			if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
				paperWidth = getPaper().mPaperWidthDot;
				paperHeight = getPaper().mPaperHeightDot;
			}
			float scaleValue = calculateScale(pdfWidth, pdfHeight, paperWidth, paperHeight);
			bitmap = Bitmap.createBitmap((int) (pdfWidth * scaleValue), (int) (pdfHeight * scaleValue),//
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB_8888 bitmap is transparent. Filling it white first makes the areas the
			// page does not paint white rather than transparent.
			canvas.drawColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} catch (IOException e) {
			// An IOException while opening or rendering is reported as ERROR_OUT_OF_MEMORY, and
			// the bitmap returned is null.
			getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
		}

		// Closed in the reverse order of opening: page, then renderer, then the descriptor.
		if (page != null)
			page.close();
		if (renderer != null)
			renderer.close();
		if (parcelFileDescriptor != null) {
			try {
				parcelFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 転送用ファイルをチェック<br>
	 * @param filepath 転送ファイルのパス
	 * @return 転送ファイルリスト
	 */
	private String[] transferFileCheck(String filepath) {
		// The type is taken from the last three characters, so "x.pdz" gives "pdz". Over Bluetooth
		// or USB, a pdz is unzipped into WORK_PATH and its entries listed, while a pd3 is listed
		// alone. Over the network only a blf is accepted. Any other port or extension, or an unzip
		// that yields nothing, returns null.
		String[] ret = null;

		// Bluetoothまたは USB で拡張子がpdz/pd3の場合（pdzファイルは解凍）
		if ((getUserPrinterInfo().port == PrinterInfo.Port.BLUETOOTH) 
				|| (getUserPrinterInfo().port == PrinterInfo.Port.USB)) {
			
			String extension = filepath.substring(filepath.length() - 3);
			if (extension.equalsIgnoreCase("pdz") || extension.equalsIgnoreCase("pd3")) {
				ArrayList<String> transferFilelist;
				if (extension.equalsIgnoreCase("pdz")) {
					transferFilelist = unzipFile(filepath);
				} else {
					transferFilelist = new ArrayList<String>();
					transferFilelist.add(filepath);
				}
				if ((transferFilelist == null) || (transferFilelist.size() == 0)) {
					ret = null;
				} else {
					ret = transferFilelist.toArray(new String[transferFilelist.size()]);
					
				}
			}
			// Netかつ拡張子がblf
		} else if (getUserPrinterInfo().port == PrinterInfo.Port.NET) {
			if (filepath.substring(filepath.length() - 3).equalsIgnoreCase("blf")) {
				String[] transferFilelist = { filepath };
				ret = transferFilelist;
			}
		}

		return ret;
	}

	/**
	 * テンプレート等のファイルをプリンタに転送<br>
	 * @param filepath 転送ファイルのパス
	 * @return PrinterStatus型の戻り値
	 */	
	public PrinterStatus transfer(String filepath) {

		// A null path is rejected before any connection. A missing or unsupported file is found
		// only after init(), so those paths call finish().
		if (filepath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
			}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return getResult();

		getByteFilePath();
		File newdir = new File(WORK_PATH);
		if (!newdir.exists()) {
			newdir.mkdir();
		}

		File file = new File(filepath);
		if (file.exists() == false) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		String[] transferlist = transferFileCheck(filepath);

		if (transferlist == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
			return getResult();
		}
			
		ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		// All listed files go out in one native call, for example every entry of an unzipped pdz.
		JNIWrapper.templateFile(transferlist, connectionObserver);

		finish();
		return getResult();
	}

	/**
	 * プリンターのファームの更新<br>
	 * @param filepath ファームファイルのパス
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus updateFirm(String filepath) {

		if (filepath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return getResult();

		getByteFilePath();
		File newdir = new File(WORK_PATH);
		if (!newdir.exists())
			newdir.mkdir();

		File file = new File(filepath);
		if (file.exists() == false) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}
		
		String[] fileList = transferFileCheck(filepath);
		// Firmware must resolve to exactly one file, so a pdz holding two entries gives
		// ERROR_FILE_NOT_SUPPORTED.
		if (fileList == null || 1 != fileList.length) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
			return getResult();
		}

		ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.updateFirm(fileList[0],connectionObserver);

		PrinterStatus result =getResult();
		finish();
		return result;
	}

	/**
	 * ファイルの内容をバイト配列で読み込む<br>
	 * @param filepath 読み込むファイルのパス
	 * @return ファイルの内容（失敗時はnull）
	 */
	private byte[]readBinaryDataFromFile(String filepath)
	{
		// The buffer size comes from available(), and one read call fills it. Failures return
		// null, with ERROR_FILE_NOT_FOUND for a missing file and ERROR_FILE_NOT_SUPPORTED for
		// other I/O errors.
		try {
			FileInputStream fis = new FileInputStream(filepath);
			int length = fis.available();
			byte[] array = new byte[length];
			fis.read(array);
			fis.close();
			return array;
		} catch (FileNotFoundException e) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;

		} catch (IOException e) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		
		return null;
	}
	public PrinterStatus sendBinaryFile(String filepath) {

		if (filepath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}

		byte[] buf = readBinaryDataFromFile(filepath);
		if (buf == null) {
			finish();
			return getResult();
		}
		
		// The raw bytes go straight to the connection without native processing. The timeout is
		// given in milliseconds, so sendTimeoutSec 60 becomes 60000.
		mConnect.send(buf, buf.length, getUserPrinterInfo().timeout.sendTimeoutSec * 1000);
		
		finish();

		return getResult();
	}
	


	/**
	 * プリンタのファームバージョンを取得<br>
	 * @return プリンタのファームバージョン
	 */
	public String getFirmVersion() {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		// The returned string comes from native code. Whether the connection opened is read from
		// getResult().errorCode.
		init();
		ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		String ret = JNIWrapper.getFirmVerJNI(connectionObserver);
		finish();

		return ret;
	}	

	/**
	 * プリンタのメディアバージョンを取得<br>
	 * @return プリンタのメディアバージョン
	 */
	public String getMediaVersion() {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		String ret = JNIWrapper.getMediaVerJNI(connectionObserver);
		finish();
		return ret;
	}

	/**
	 * プリンタのシリアル番号を取得<br>
	 * @return プリンタのシリアル番号
	 */
	public String getSerialNumber() {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		String ret = JNIWrapper.getSerialNumberJNI(connectionObserver);
		finish();
		return ret;
	}	

	/**
	 * Firmファイルのバージョン情報を取得<br>
	 * このメソッドは直接プリンターと接続しない<br>
	 * @param filepath BLF／PDZ／PD3ファイルのパス
	 * @return Firmファイルのバージョン
	 */
	public String getFirmFileVer(String filepath) {
	
		// Works without a connection. Returns an empty string for a null or missing path, and null
		// for an unsupported extension or for a pdz that unzips to nothing. A pdz is read through
		// its first extracted entry.
		if (filepath == null) {
			return "";
		}
		
		getByteFilePath();
		File newdir = new File(WORK_PATH);
		if (!newdir.exists()){
			newdir.mkdir();
		}

		File file = new File(filepath);
		if (false == file.exists()) {
			return "";
		}
		String ver = null;

		String extension =filepath.substring(filepath.length() - 3);
		if (extension.equalsIgnoreCase("pdz") || extension.equalsIgnoreCase("pd3")
				|| extension.equalsIgnoreCase("blf")) {
				if (extension.equalsIgnoreCase("pdz")) {
					ArrayList<String> list = unzipFile(filepath);
					if ((list == null) || (list.size() == 0)) {
						return ver;
					} else {
						filepath = list.get(0);
					}
				}
				ver = JNIWrapper.getFirmFileVerJNI(filepath);
		}
		return ver;
	
	}

	/**
	 * Mediaファイルのバージョンを取得<br>
	 * このメソッドは直接プリンターと接続しない<br>
	 * @param filepath ファイルのパス
	 * @return Mediaファイルのバージョン
	 */	
	public String getMediaFileVer(String filepath) {
		String ver = "";
		if (filepath == null) {
			return ver;
		}
		// Needs stored settings because it re-inits native code with mJniRasterParam first;
		// without them it returns the empty string.
		if (getUserPrinterInfo() != null) {
			JNIWrapper.init(mJniRasterParam);
			ver = JNIWrapper.getMediaFileVerJNI(filepath);
		}
		return ver;
	
	}
	
	/**
	 * プリンタの内部テンプレートを削除<br>
	 * @param keyList 削除するテンプレートのキーのリスト
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus removeTemplate(List<Integer> keyList) {
		// A null or empty key list fails with ERROR_INVALID_PARAMETER before any connection is
		// made.
		if ((keyList == null) || keyList.size() == 0) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.removeTemplate(keyList,connectionObserver);
		
		finish();

		return getResult();
	}
	
	/**
	 * プリンタの内部テンプレートのリストを取得<br>
	 * @param tmplList 取得したテンプレート情報を格納するリスト
	 * @return PrinterStatus型の戻り値
	 */	
	public PrinterStatus getTemplateList(List<TemplateInfo> tmplList) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		// Native code fills tmplList in place.
		JNIWrapper.getTemplateList(tmplList,connectionObserver);
		finish();
		return getResult();
	}

	/**
	 * プリンタ情報を設定<br>
	 * @param prtInfo プリンタ情報を格納したインスタンス<br>
	 * @return 常に true
	 */
	public boolean setPrinterInfo(PrinterInfo prtInfo) {
		// Order matters: the settings are stored before createRasterPrint reads them, and
		// JNIWrapper.init must run before setPaper searches the native paper list and before
		// getPrinterSpec.
		setUserPrinterInfo(prtInfo);

		boolean paperflag = true;

		createRasterPrint();

		JNIWrapper.init(mJniRasterParam);									// 印刷設定情報をSDKに記憶させている
		Logger.f_d(TAG, "setPrinterInfo start");
		// カスタム用紙・ラベルプリンタ以外は用紙サイズから用紙情報を設定
		if (false == Printer.getUserPrinterInfo().printerModel.customPaperPrinter() //
				&& false == Printer.getUserPrinterInfo().printerModel.labelPrinter()) {
			setPaper(Printer.getUserPrinterInfo().paperSize.getPaperId());
		} else {
			// Custom-paper and label printers use mJniRasterParam.paperId, which createRasterPrint
			// filled from the label index or the paper size.
			setPaper(mJniRasterParam.paperId);
			}
		getPrinterSpec();
		// Stays true even when no paper matched; that case shows up later as checkPaper's error.
		return paperflag;
	}
	
	/**
	 * プリンタ情報を取得<br>
	 * @return プリンタ情報を格納したインスタンス
	 */
	public PrinterInfo getPrinterInfo() {
		// Creates default settings when none exist. They are stored but not copied into
		// mJniRasterParam until setPrinterInfo is called.
		if(getUserPrinterInfo() == null)
			setUserPrinterInfo(new PrinterInfo());
		return getUserPrinterInfo();
	}
	
	/**
	 * 変換先のJpeg画像の場所<br>
	 * @return 正常に取得完了した場合はtrue
	 */
	private boolean getTempJpegPath() {
		boolean bRet = true;
		File newdir = new File(WORK_PATH);
		if (!newdir.exists()) {
			bRet = newdir.mkdir();
		}
		byteFilePath = WORK_PATH + TEMP_JPEG_NAME;

		return bRet;
	}


	/** 
	 * 画像を印刷モードに合わせて変換し、一時JPEGファイルに保存する<br>
	 * @param filepath 画像データのパス
	 * @return 変換の可否
	 * */
	public PrinterInfo.ErrorCode convertToJpeg(String filepath) {
		Bitmap bmp = null;
		FileOutputStream fout = null;
		Bitmap bmp2 = null;
		
		File outFilename;
		int paperWidth, paperHeight;
		PrinterInfo.ErrorCode ret = PrinterInfo.ErrorCode.ERROR_NONE;
		
		// Points the shared byteFilePath at WORK_PATH/temp.jpeg, the file that sendPrintData
		// decodes next.
		getTempJpegPath();
		outFilename = new File(byteFilePath);
		try {
			System.gc();
			bmp = ConvertImage.decodeFile(filepath);
			if (null == bmp) {
				ret = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				return ret;
			}
			ConvertImage convImg = new ConvertImage();
			bmp2 = bmp;
			// Target size per mode: FIT_TO_PAPER uses the full paper, ORIGINAL the image itself,
			// SCALE the image times scaleValue (which must be positive), and any other mode the
			// printable image area.
			paperWidth = this.getPaper().mImageAreaWidthDot;
			paperHeight = this.getPaper().mImageAreaHeightDot;
			if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
				paperWidth = this.getPaper().mPaperWidthDot;
				paperHeight = this.getPaper().mPaperHeightDot;
			} else if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.ORIGINAL) {
				paperWidth = bmp.getWidth();
				paperHeight = bmp.getHeight();
			} else if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.SCALE) {
				if (getUserPrinterInfo().scaleValue <= 0) {
					ret = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
					return ret;
				}
				paperWidth = (int) (bmp.getWidth()*getUserPrinterInfo().scaleValue);
				paperHeight = (int) (bmp.getHeight()*getUserPrinterInfo().scaleValue);
			}
			// In ORIGINAL mode the target equals the image, so the scale is 1; in SCALE mode the
			// target is the image times scaleValue, which gives back scaleValue. Those targets lie
			// along the image's own axes, which calculateScale swaps in landscape, so there the
			// image goes in swapped alike.
			boolean imageAxes = mJniRasterParam.orientation != PrinterInfo.Orientation.PORTRAIT.getId()
					&& (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.ORIGINAL
					|| getUserPrinterInfo().printMode == PrinterInfo.PrintMode.SCALE);
			// Example, landscape ORIGINAL with a 300x200 image: the target is 300x200. The swapped
			// call calculateScale(200,300,300,200) yields min(200/200, 300/300)=1, while the
			// unswapped call would yield min(200/300, 300/200)≈0.67.
			float newSize = imageAxes ? calculateScale(bmp.getHeight(), bmp.getWidth(), paperWidth, paperHeight)
					: calculateScale(bmp.getWidth(), bmp.getHeight(), paperWidth, paperHeight);
			bmp = convImg.convert(bmp2, newSize);
			// The source is recycled once convert returns; the converted bitmap is recycled in the
			// finally block after compression.
			if (!bmp2.isRecycled())
				bmp2.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ret = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
			return ret;
		}
			
		try {
			fout = new FileOutputStream(outFilename);
			bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, fout);
			fout.flush();
			fout.close();
	        // Success is judged by the written file being present and readable, not by the return
	        // value of compress.
	        if(outFilename.exists() && outFilename.isFile() && outFilename.canRead()) {
	        	ret = PrinterInfo.ErrorCode.ERROR_NONE;
	        } else {
	        	ret = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
	        }
		} catch (IOException e) {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			ret = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
		} finally {
			if (bmp != null)
				bmp.recycle();
		}
		
		return ret;
	}
	
	
    /**
     * 画像を読み込む<br>
     * メモリ不足の場合は縮小率を上げて再試行する<br>
     * @param pathName 選択したファイルのパス<br>
     * @return Bitmap画像データ
     */
    private Bitmap decodeFile(String pathName) {
    	Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // On OutOfMemoryError, inSampleSize rises by one and decoding retries at 1, 2, 3 and so
        // on, each step shrinking the result. ORIGINAL mode, and SCALE with scaleValue exactly
        // 1.0, stop instead with ERROR_OUT_OF_MEMORY and a null bitmap. A file that BitmapFactory
        // cannot decode returns null without an error code.
        int scale = 1;
        
        while (true) {
            try {
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(pathName, options);
                break;
            } catch (OutOfMemoryError e) {
            	scale++;
                if ((getUserPrinterInfo().printMode != PrinterInfo.PrintMode.ORIGINAL) //
                		&& ((getUserPrinterInfo().printMode != PrintMode.SCALE) || (getUserPrinterInfo().scaleValue != 1.0))) {
                	continue;
                } else {
                	getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
                	break;
                }
            }
        }
        return bitmap;
    }
	
	/**
	 * プリンタのステータスを取得<br>
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus getPrinterStatus() {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		Logger.f_d(TAG, "getPrinterStatus");
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		// The status fields land in the shared PrinterStatus returned below.
		JNIWrapper.getStatus(connectionObserver);
		finish();
		return getResult();
	}

	/**
	 * プリンタの設定項目を更新
	 * @param settingItem 更新するプリンタ設定項目を記述したMap<br>
	 * key:プリンタ設定項目 value:String型で記述した設定値<br>
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus updatePrinterSettings(Map<PrinterSettingItem, String> settingItem) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if(getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		// The values are strings keyed by PrinterSettingItem, and native code applies the whole
		// map in one call.
		JNIWrapper.setSettings(settingItem, connectionObserver);
		finish();
		
		return getResult();
	}
	
	/**
	 * プリンタの設定項目を取得<br>
	 * @param settingKey 取得するプリンタ設定項目のリスト
	 * @param settingItem 取得した設定値を格納するMap<br>
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus getPrinterSettings(List<PrinterSettingItem> settingKey, Map<PrinterSettingItem, String> settingItem) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		if(getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		// settingItem is filled in place for the keys listed in settingKey.
		JNIWrapper.getSettings(settingKey, settingItem, connectionObserver);
		finish();

		return getResult();
	}
	
	
	/**
	 * プリンタのBluetooth設定を取得
	 * @param btPref 取得した設定を格納するBluetoothPreference
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus getBluetoothPreference(BluetoothPreference btPref) {
		if (getUserPrinterInfo() == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		
		// Only the four models listed here are accepted; others get
		// ERROR_PRINTER_SETTING_NOT_SUPPORTED without a connection being made.
		if ((getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi)	
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)	
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)) {
			getResult().errorCode =  PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			
			return getResult();
			}		
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
			setCancel(false);
			
			init();
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				return getResult();
			}
			
			ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
			// A status query runs first. If it fails, the connection is finished and the Bluetooth
			// query is skipped.
			JNIWrapper.getStatus(connectionObserver);
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				finish();
				return getResult();
			}
			Bluetooth_21 bt = new Bluetooth_21(mConnect, getUserPrinterInfo());
			BluetoothPreference pref = bt.getBluetoothSettingFromPrinter();
			// btPref is updated only on success; on failure the caller's object keeps its old
			// values.
			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				btPref.enableSsp = pref.enableSsp;
				btPref.powerMode = pref.powerMode;
				
			}
			finish();
			
			return getResult();				

	}
	
	/**
	 * プリンタのBluetooth設定を更新<br>
	 * @param btPref 更新するBluetooth設定<br>
	 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus updateBluetoothPreference(BluetoothPreference btPref) {
		if (getUserPrinterInfo() == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		if ((getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi) 
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			
			return getResult();
			}		

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if(getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.getStatus(connectionObserver);
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		{
			// Runs only after a successful status query, on the same open connection.
			Bluetooth_21 bt = new Bluetooth_21(mConnect, getUserPrinterInfo());
			bt.updatePrinterBluetoothSetting(btPref);
		}

		finish();
		
		return getResult();
		
	}

	/**
	 * 手動で、カスタムペーパーの設定ファイルパスを指定<br>
	 * @param printModel プリンタ機種<br>
	 * @param filePath 設定ファイルへのパス<br>
	 * @return 設定の可否
	 */	
	public boolean setCustomPaper(PrinterInfo.Model printModel, String filePath) {
		boolean bRet = false;
		
		// Accepts only when a path is given and the currently stored model is already a
		// custom-paper printer; the model is checked before printModel replaces it. The
		// PrinterInfo is switched to PaperSize.CUSTOM and the raster parameters are rebuilt.
		// Success means getLabelParam found a paper.
		if ((filePath!= null) && ("".equals(filePath) == false)	&& Printer.getUserPrinterInfo().printerModel.customPaperPrinter()) {
			Printer.getUserPrinterInfo().printerModel = printModel;
			Printer.getUserPrinterInfo().paperSize = PaperSize.CUSTOM;
			mJniRasterParam.customPaperPath = filePath;
			createRasterPrint();
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			LabelParam param = getLabelParam();
			if (param == null) {
				Logger.f_d(TAG, "LabelParam param = getLabelParam()");
			} else {
				bRet = true;
			}
		}
		
		return bRet;
	}
	

	/**
	 * PTT印刷を開始する<br>
	 * 内部保存テンプレートのテキストを置き換えて印刷する<br>
	 * @param key 内部保存されたテンプレートのKey<br>
	 * @param encode テキストの文字コード（例: "shift-jis"）<br>
	 * @return 開始成功で true
	 */
	public boolean startPTTPrint(int key, String encode) {
		// First step of the template print sequence: startPTTPrint, then any replaceText calls,
		// then flushPTTPrint. Nothing connects until flushPTTPrint; this step only prepares the
		// native command for key and saves the encoding for getBytes.
		boolean bRet = false;
		this.charEncode = encode;
		
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		JNIWrapper.initPTTCommand(key);
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
			bRet = true;
		
		return bRet;
	}
	 
	/**
	 * PTT印刷のテキストデータを置き換え<br>
	 * @param text 置き換え文字列
	 * @return 置き換え成功で true
	 */
	public boolean replaceText(String text) {
		// The text is encoded with the charset from startPTTPrint before native code receives it.
		byte[] textBuf = getBytes(text);

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceText(textBuf);
		
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * PTT印刷のテキストデータをオブジェクトIndexを指定して置き換え<br>
   * @param text 置き換え文字列
   * @param index 置き換えるテキストフィールドのオブジェクト番号
	 * @return 常に true
	 */
	public boolean replaceTextIndex(String text, int index) {
		byte[] textBuf = getBytes(text);

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		// Returns true whatever native code reports, so check getResult() for the outcome.
		JNIWrapper.replaceTextIndex(textBuf, index);
		
		return true;
	}
	
	/**
	 * PTT印刷のテキストデータをオブジェクト名を指定して置き換え<br>
   * @param text 置き換え文字列
   * @param objName テキストフィールドのオブジェクト名
	 * @return 置き換え成功で true
	 */
	public boolean replaceTextName(String text, String objName) {
		byte[] objNameBuf = getBytes(objName);
		byte[] textBuf = getBytes(text);

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceTextName(objNameBuf, textBuf);
		
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return false;
		
		
		return true;
	}
	 
	/**
	 * PTT印刷テキスト置換え後に印刷を行う<br>
	 * 全ての置換え後、最後に呼び出す<br>
 * @return PrinterStatus型の戻り値
	 */
	public PrinterStatus flushPTTPrint() {
		
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		ConnectionObserver connectionObserver =  new ConnectionObserver(mConnect, getUserPrinterInfo());
		// Sends the command built by startPTTPrint and the replacements, over the connection that
		// init() just opened or the one kept by multi mode.
		JNIWrapper.printPTTCommand(connectionObserver);
		finish();
		return getResult();

	}
	
/**
 * Set by startPTTPrint and null until then. While it is null, getBytes uses the platform default
 * charset.
 */
private String charEncode;
	
	/**
 * 文字列を指定の文字コードのバイト配列に変換する。
 * @return byte[]
 */
	private byte[] getBytes(String inBuf){
		byte[] buf = null;	//変換後のバイト配列
		ByteArrayOutputStream baos = null;
	    OutputStreamWriter osw = null;
	    PrintWriter pw = null;
	    
	    // Example: with "shift-jis", the text is written through an OutputStreamWriter in that
	    // charset. An unknown charset name prints a stack trace and null is returned.
	    if (null == charEncode) {
			buf = inBuf.getBytes();
			return buf;
	    }
		
		try {
			baos = new ByteArrayOutputStream();
			osw = new OutputStreamWriter(baos, charEncode);
		    pw = new PrintWriter(osw);
			pw.write(inBuf);
			pw.flush();
	        buf = baos.toByteArray();
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		} finally {
			if (pw != null)
				pw.close();
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
        
		return buf;
	}
						
	/**
	* @param adapter
	 *         Bluetooth接続に使用するBluetoothAdapter<br>
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void setBluetooth(BluetoothAdapter adapter) {
		// Stored statically; openNoMacAddress reads the bonded devices from this adapter.
		BluetoothConnectionSetting.setBluetoothAdapter(adapter);
	}
	
	/**
	* ネットワーク上のプリンタを検索します。<br>
	* モデル名が指定した名前のいずれかで終わるプリンタを返します。<br>
	* @param modelName 検索モデル名の配列<br>
	* @return NetPrinter配列 NetPrinter型の配列。
	*/
	public NetPrinter[] getNetPrinters(String[] modelName) {
	// IPアドレスとモデル名の対応表
	Map<String, String> valueMap = new HashMap<String, String>();
	// Each unique IP is queried once for its model string, then every requested name is matched
	// against every IP. An IP whose model ends with two of the names is therefore listed twice.
	// Output follows the name order, with the IPs in HashMap order within each name.
	Vector<DevSet> uniqueDevSet = getUniqueDevSet();
	DeviceFinder devFinder = new DeviceFinder();

	for (int i = 0; i < uniqueDevSet.size(); i++) {
	DevSet devSet = uniqueDevSet.get(i);
	String ip = devSet.getIp();
	String value = devFinder.getMibValue(ip, "1.3.6.1.2.1.25.3.2.1.3.1");
	valueMap.put(ip, value);
	}

	List<NetPrinter> list = new ArrayList<NetPrinter>();
	for (String name : modelName) {
			for (Map.Entry<String, String> e : valueMap.entrySet()) {
				String foundName = e.getValue().trim();
				// The match is a suffix test on the trimmed model string, so the name "X1" matches
				// " Model X1 ". The stored modelName keeps the untrimmed value.
				if (foundName.endsWith(name)) {
						NetPrinter prnInfo = new NetPrinter();
						prnInfo.modelName = e.getValue();
						prnInfo.ipAddress = e.getKey();
				// Four more MIB values are fetched for each match, one getMibValue call each.
				prnInfo.serNo = devFinder.getMibValue(prnInfo.ipAddress,
								"1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
						prnInfo.nodeName = devFinder.getMibValue(prnInfo.ipAddress,
								"1.3.6.1.4.1.1240.2.3.4.1.1.0");
				prnInfo.macAddress = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
						prnInfo.location = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.2.1.1.6.0");
				list.add(prnInfo);
			}
		}
		}
	return list.toArray(new NetPrinter[0]);
	}

	/**
	 * ネットワーク上のプリンタを検索します。<br>
	 * モデル名が指定した名前で終わるプリンタを返します。<br>
	 * @param modelName 検索モデル名<br>
	 * @return NetPrinter配列 NetPrinter型の配列<br>
	 */

	public NetPrinter[] getNetPrinters(String modelName) {
	ArrayList<NetPrinter> list = new ArrayList<NetPrinter>();
	// Each IP is queried for its model and included at most once, in discovery order.
	Vector<DevSet> uniqueDevSet = getUniqueDevSet();
	DeviceFinder devFinder = new DeviceFinder();

	for (int i = 0; i < uniqueDevSet.size(); i++) {
	DevSet devSet = uniqueDevSet.get(i);
	String ip = devSet.getIp();
	String value = devFinder.getMibValue(ip, "1.3.6.1.2.1.25.3.2.1.3.1");
	String foundName = value.trim();
				if (foundName.endsWith(modelName)) {
				NetPrinter prnInfo = new NetPrinter();
						prnInfo.modelName = value;
						prnInfo.ipAddress = ip;
				prnInfo.serNo = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
						prnInfo.nodeName = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
				prnInfo.macAddress = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
				prnInfo.location = devFinder.getMibValue(prnInfo.ipAddress, "1.3.6.1.2.1.1.6.0");
				list.add(prnInfo);
			}
		}
	return list.toArray(new NetPrinter[list.size()]);
	}

	/**
	 * The tethering search follows the stored settings, or stays off when none are stored.
	 * Duplicate IPs are dropped, keeping the first DevSet seen. The check is a linear scan, so the
	 * work grows with the square of the device count.
	 */
	private Vector<DevSet> getUniqueDevSet() {
	DeviceFinder devFinder = new DeviceFinder();
	Vector<DevSet> devSets = null;
	// プリンタ情報未設定時はテザリング無効で検索
	if (getUserPrinterInfo() == null) {
	devSets = devFinder.discoverDevice(false);
	} else {
			devSets = devFinder.discoverDevice(getUserPrinterInfo().enabledTethering);
	}

	Vector<DevSet> uniqueDevSet = new Vector<DevSet>();
	for (int i = 0; i < devSets.size(); i++) {
		boolean isExists = false;
		DevSet devSet = devSets.get(i);

		for (int j = 0; j < uniqueDevSet.size(); j++) {
			DevSet uDevSet = uniqueDevSet.get(j);
			if (uDevSet.getIp().equals(devSet.getIp())) {
			isExists = true;
			break;
		}
	}

	if (!isExists) {
			uniqueDevSet.add(devSet);
		}
	}

	return uniqueDevSet;
	}
	
	/**
	 * IPアドレスを指定して、プリンタからNetPrinterオブジェクトを得る
	 * （IP，モデル名，ノード名，Macアドレス，シリアル番号，設置場所）
	 * @param ipAddress
	 *            プリンタのIPアドレス
	 * @return NetPrinter型のインスタンス
	 */
	
	public NetPrinter getNetPrinterInfo(String ipAddress) {
		DeviceFinder devFinder = new DeviceFinder();
		NetPrinter prnInfo = new NetPrinter();
		prnInfo.ipAddress = ipAddress;
		// Fields are fetched in the order model, serial, node name, MAC, location, stopping at the
		// first empty value. If the node name is empty, MAC and location are never queried and
		// stay unset.
		prnInfo.modelName = devFinder.getMibValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");
		if ("".equals(prnInfo.modelName))
			return prnInfo;
		
		prnInfo.serNo = devFinder.getMibValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
		if ("".equals(prnInfo.serNo))
			return prnInfo;
		
		prnInfo.nodeName = devFinder.getMibValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
		if ("".equals(prnInfo.nodeName))
			return prnInfo;
		
		prnInfo.macAddress = devFinder.getMibValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
		if ("".equals(prnInfo.macAddress))
			return prnInfo;
		
		prnInfo.location = devFinder.getMibValue(ipAddress, "1.3.6.1.2.1.1.6.0");
		if ("".equals(prnInfo.location))
			return prnInfo;
		
		return prnInfo;
	}

	private boolean setLabelInfoToRasterParam(int index) {
		// Label printers map labelNameIndex to a paper id through the model. A result of 0xff
		// returns false before the cut flags below are copied.
		if (Printer.getUserPrinterInfo().printerModel.labelPrinter()) {
			mJniRasterParam.paperId = Printer.getUserPrinterInfo().printerModel.getLabelID(index);
			if (mJniRasterParam.paperId == 0xff)
				return false;
		} else {
			// Other printers take the id from paperSize.
			mJniRasterParam.paperId = Printer.getUserPrinterInfo().paperSize.getPaperId();
		}

		mJniRasterParam.isAutoCut = Printer.getUserPrinterInfo().isAutoCut;
		mJniRasterParam.isCutAtEnd = Printer.getUserPrinterInfo().isCutAtEnd;
		mJniRasterParam.isHalfCut = Printer.getUserPrinterInfo().isHalfCut;
		mJniRasterParam.isSpecialTape = Printer.getUserPrinterInfo().isSpecialTape;
		mJniRasterParam.isCutMark = Printer.getUserPrinterInfo().isCutMark;
		return true;
	}
	
	/**
	 * ラベル情報を手動で設定<br>
	 * @param info ラベル情報<br>
	 * @return 設定の可否
	 */
	public boolean setLabelInfo(LabelInfo info) {
		
		// The cut and tape flags are written to the shared PrinterInfo, but info.labelNameIndex
		// reaches only mJniRasterParam. A later setPrinterInfo recomputes paperId from
		// PrinterInfo.labelNameIndex.
		Printer.getUserPrinterInfo().isAutoCut = info.isAutoCut;
		Printer.getUserPrinterInfo().isCutAtEnd = info.isEndCut;
		Printer.getUserPrinterInfo().isHalfCut = info.isHalfCut;
		Printer.getUserPrinterInfo().isSpecialTape = info.isSpecialTape;
		Printer.getUserPrinterInfo().isCutMark = info.isCutMark;
		setLabelInfoToRasterParam(info.labelNameIndex);
		
		JNIWrapper.init(mJniRasterParam);									// 印刷設定情報をSDKに記憶させている

		// Returns false when no paper matches; in that case the spec is not reloaded.
		boolean bRet = setPaper(mJniRasterParam.paperId);
		if (bRet == false) {
			Logger.f_d(TAG, "getPaper error");
		}else {
			getPrinterSpec();
		}
		return bRet;
	}
	
	/**
	 * ラベルパラメータ情報の取得<br>
	 * @return　ラベル情報
	 */
	public LabelParam getLabelParam() {
		LabelParam info = null;
		// Only custom-paper and label printers get a result. Others get null with no error code
		// set.
		if (Printer.getUserPrinterInfo().printerModel.customPaperPrinter() //
				|| Printer.getUserPrinterInfo().printerModel.labelPrinter()) {

			Logger.f_d(TAG, "getLabelParamJNI start");
			// The paper comes from the JNI label parameters through setPaper. If mPaper is still
			// null afterwards, ERROR_WRONG_CUSTOM_INFO is set for both printer kinds.
			setPaper(JNIWrapper.getLabelParamJNI());
			if (getPaper() == null) {
				Logger.f_d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
				getResult().errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
			} else {
				info = new LabelParam();

				// Head pins come from the static spec and the cut flags from mJniRasterParam. They
				// reflect the last getPrinterSpec call and the last createRasterPrint or
				// setLabelInfo.
				info.headPinNum = getSpec().mHeadpin;
				info.tubeHeadPinNum = getSpec().mTubeHeadpin;
				info.labelWidth = getPaper().mLabelWidth;
				info.labelLength = getPaper().mLabelLength;
				info.paperWidth = getPaper().mPaperWidth;
				info.paperLength = getPaper().mPaperHeight;
				info.imageAreaWidth = getPaper().mImageAreaWidthDot;
				info.imageAreaLength = getPaper().mImageAreaHeightDot;
				info.pinOffsetLeft = getPaper().mPinOffsetLeft;
				info.pinOffsetRight = getPaper().mPinOffsetRight;
				info.physicalOffsetX = getPaper().mPhysicalOffsetXDot;
				info.physicalOffsetY = getPaper().mPhysicalOffsetYDot;
				info.labelType = getPaper().mLabelType;
				info.isAutoCut = mJniRasterParam.isAutoCut;
				info.isEndCut = mJniRasterParam.isCutAtEnd;
				info.isHalfCut = mJniRasterParam.isHalfCut;
				info.isSpecialTape = mJniRasterParam.isSpecialTape;
				info.isCutMark = mJniRasterParam.isCutMark;

			}
		}
		return info;
	}
	
	/**
	 * ラベル（テープ）情報を取得<br>
	 * @return ラベル情報
	 */
	public LabelInfo getLabelInfo() {

		// finish() runs before the result is read, so the connection is released either way. On
		// error, labelNameIndex is -1 and both colours are UNSUPPORT; in both cases the cut flags
		// come from mJniRasterParam. If init() fails, the defaults of a new LabelInfo are
		// returned.
		LabelInfo info = new LabelInfo();

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			ConnectionObserver connectionObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
			JNIWrapper.getLabelInfo(connectionObserver);
			finish();
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				info.labelNameIndex = -1;
				info.labelColor = LabelInfo.LabelColor.UNSUPPORT;
				info.labelFontColor = LabelInfo.LabelColor.UNSUPPORT;
			} else {
				info.labelNameIndex = checkLabelID();
				info.labelColor = getResult().labelColor;
				info.labelFontColor = getResult().labelFontColor;
			}
			info.isAutoCut = mJniRasterParam.isAutoCut;
			info.isEndCut = mJniRasterParam.isCutAtEnd;
			info.isHalfCut = mJniRasterParam.isHalfCut;
			info.isSpecialTape = mJniRasterParam.isSpecialTape;
			info.isCutMark = mJniRasterParam.isCutMark;
		}
		return info;

	}
	
	/**
	 * Converts the label id reported in the shared status into the model's label order. Non-label
	 * printers give -1.
	 */
	private int checkLabelID() {
		if (Printer.getUserPrinterInfo().printerModel.labelPrinter()) {
			return Printer.getUserPrinterInfo().printerModel.getLabelOrder(getResult().labelId);
		}
		
		return -1;
	}
	
	/**
	 * Opens a connection through getLabelInfo only to read the index. A result of -1 means an
	 * error or a non-label printer.
	 */
	public int checkLabelInPrinter() {
		return getLabelInfo().labelNameIndex;
	}
	
	/**
	 * USB機器の取得<br>
	 * @param manager USBManager<br>
	 * @return USB情報
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public UsbDevice getUsbDevice(UsbManager manager) {
		// The manager is kept statically for later USB connections, and the device lookup uses the
		// same manager.
		UsbConnectionSetting.setUsbManager(manager);
		return UsbConnection.getUsbDevice(manager);
	}	

	/**
	 * Builds the connection only when mConnect is null, so in multi mode the open connection is
	 * reused. getCom's USB branch runs before this call's getPrinterSpec, so it relies on a spec
	 * from an earlier setPrinterInfo. A failed getCom or open leads to finish(), with the error
	 * left in the shared status.
	 */
	private boolean init() {
		boolean bResult = true;
		Logger.f_d(TAG, "init start");

		/* 作業ファイルのパスを生成 */
		getBytePath();

		if (getUserPrinterInfo() == null) {
			Logger.f_d(TAG, "mPrinterInfo == null");
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			bResult = false;
		} else if ((mConnect == null) && (!getCom(getUserPrinterInfo().port))) {
			Logger.f_d(TAG, "getCom == null");
			finish();
			bResult = false;
		} else if (getUserPrinterInfo() != null) {

			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();

			if (!mConnect.open()) {
				finish();
				bResult = false;
			}
			if (bResult == true) {
				// The timer starts only once per operation. A second init within the same
				// operation, as printImage does after sendPrintData, keeps the running timer.
				if (timerTh == null) {
					timerTh = new TimerThread(getUserPrinterInfo().timeout.processTimeoutSec * 1000);
					timerTh.start();
				}
			}
		} else {
			Logger.f_d(TAG, "mConnect == null");
			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			}
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Probes one paired device: opens without a MAC, re-inits native code and queries status. The
	 * device counts only if the shared error code stays ERROR_NONE, which is why callers reset it
	 * before each probe. On success this connection replaces mConnect; otherwise it is marked
	 * disconnected and closed.
	 */
	private boolean checkBluetooth(BluetoothDevice device) {
		BluetoothConnection conBT;
		BluetoothConnectionSetting connectionSetting = new BluetoothConnectionSetting();
		boolean bResult = false;
		
		conBT = new BluetoothConnection(connectionSetting, Printer.getResult(),getUserPrinterInfo().timeout);
		if (conBT.openNoMacAddress(device)) {
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			ConnectionObserver connectionObserver = new ConnectionObserver(conBT, getUserPrinterInfo());
			JNIWrapper.getStatus(connectionObserver);
			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mConnect = conBT;
				bResult = true;
			}
		}
		if (bResult == false) {
			conBT.setIsConnected(false);
			conBT.close();
		}
		return bResult;
	}

	
	/**
	 * ペアリング済みの端末からプリンタを探してmConnectに設定する
	 * @return  true : 		mConnectに正常に設定<br>
	 * 			false :		ペアリング済みのデバイスなし、またはプリンタが見つからない<br>
	 */
	@SuppressLint("NewApi")
	public boolean openNoMacAddress() {
		
		Set<BluetoothDevice> pairedDevices;
		BluetoothConnectionSetting connectionSetting;
		boolean bResult = false;

		// Two strategies. With a remembered address, only the paired device matching it is probed.
		// Without one, each paired device is probed in iteration order, and the first that answers
		// is remembered. Cancelling returns false with mConnect null and the error code left as
		// cancel set it.
		pairedDevices = BluetoothConnectionSetting.getBluetoothAdapter().getBondedDevices();
		if (pairedDevices.size() > 0) {
			connectionSetting = new BluetoothConnectionSetting();
			if (!getMacAddressBySDK().equalsIgnoreCase("")) {
				for (BluetoothDevice device : pairedDevices) {
					if (isCancel()) {
						mConnect = null;
						return bResult;
					}
					// Clears an earlier probe's error so that it does not fail this probe, but
					// never overwrites ERROR_CANCEL.
					if (getResult().errorCode != ErrorCode.ERROR_CANCEL) {
						getResult().errorCode = ErrorCode.ERROR_NONE;
					}
					if (device.getAddress().equals(getMacAddressBySDK())) {
						connectionSetting.macAddress = getMacAddressBySDK();
						// checkBluetooth replaces this connection with the one it opened when the
						// probe succeeds. On failure, mConnect is set to null after the loop.
						mConnect = new BluetoothConnection(connectionSetting, getResult(),getUserPrinterInfo().timeout);
						bResult = checkBluetooth(device);
						if (bResult == true) {
							bResult = true;
							break;
						}
					}
				}
			} else {
				for (BluetoothDevice device : pairedDevices) {
					connectionSetting.macAddress = device.getAddress();
					mConnect = new BluetoothConnection(connectionSetting, getResult(),getUserPrinterInfo().timeout);
					if (isCancel()) {
						mConnect = null;
						return bResult;
					}
					if (getResult().errorCode != ErrorCode.ERROR_CANCEL) {
						getResult().errorCode = ErrorCode.ERROR_NONE;
					}
					bResult = checkBluetooth(device);
					if (bResult == true) {
						bResult = true;
						setMacAddressBySDK(device.getAddress());
						break;
					}
				}
			}
			// If the remembered device is no longer paired, no probe runs and the remembered
			// address is kept.
			if (bResult == false) {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
				mConnect = null;
			}
		} else {
			bResult = false;
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		return bResult;
	}
	
	/**
	 * An error ends multi mode, so the connection closes even inside a
	 * startCommunication/endCommunication session. Work files are then removed and the timer
	 * stopped. The timer checks stopFlag after each 500 ms sleep and this loop polls every 100 ms,
	 * so finish can wait about half a second.
	 */
	private boolean finish() {
		
		if ((getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) //
				&& (mConnect != null)) {
			mConnect.setMulti(false);
			}
		
		if((mConnect != null) && (mConnect.getMulti() == false)) {
			mConnect.close();
			mConnect = null;
		}
		
		tempFileDelete();
		deleteTempFile();

		if (null != timerTh) {
			timerTh.stopFlag();
			while (true == timerTh.isAlive()) {
				try {	Thread.sleep(100); } catch (InterruptedException e) { }
			}
			timerTh = null;
		}
		return true;
	}
	
	/**
	 * 印刷通信開始<br>
	 * 一連の操作で印刷などを行う場合に呼び出す<br>
	 * @return Boolean型 成功:true 失敗:false
	 */
	public boolean startCommunication() {
		// After init succeeds the connection is marked multi. The finish() at the end of each
		// later operation then leaves it open until endCommunication or an error.
		Logger.f_d(TAG, "startCommunication");
		boolean bRet = false;

		setCancel(false);
		if (init() == true) {
			mConnect.setMulti(true);
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 印刷通信終了<br>
	 * 一連の操作で印刷などを行う場合に呼び出す<br>
	 * @return 常に true
	 */
	public boolean endCommunication() {
		// Clearing multi first makes finish() close and drop the connection.
		setCancel(false);
		if (mConnect != null) {
			mConnect.setMulti(false);
			finish();
		}
		return true;
	}

	/**
	 * 処理中の通信をキャンセルする<br>
	 * @return 常に true
	 */
	public boolean cancel() {

		// Sets the shared error and the flag before stopping I/O, so loops polling isCancel and
		// code reading the error both see the cancel. The next operation clears both when it
		// starts.
		getResult().errorCode = ErrorCode.ERROR_CANCEL;
		setCancel(true);

		if (mConnect != null)
			mConnect.cancel();
		JNIWrapper.cancelJNI();

		return true;
	}

	/**
	 * SDKからの通知を受け取るハンドラとメッセージの種類をセットする<br>
	 * @param handler 通知を受け取るハンドラ
	 * @param msgType ハンドラで送信されるメッセージの種類<br>
	 *
	 * @see PrinterInfo.Msg
	 */
	public void setMessageHandle(Handler handler, int msgType) {
		// Stored statically in MessageHandler, so one handler serves every Printer. getCom uses it
		// to announce each connection attempt.
		MessageHandler.setHandler(handler);
		MessageHandler.setMsgType(msgType);
	}
	
	/**
	 * ポートに応じた接続を生成する
	 * @param port 接続ポート
	 * @return 接続の生成に成功した場合 true
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	private boolean getCom(PrinterInfo.Port port) {

		boolean bResult = true;
		Logger.f_d(TAG, "getCom start");
		// The start message goes out for every port before the switch, including ports that then
		// fail.
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION); // アプリへ通信開始を通知
		switch (port) {
		case BLUETOOTH:
			BluetoothConnectionSetting connectionSettingBT;
		
			connectionSettingBT = new BluetoothConnectionSetting();
			connectionSettingBT.macAddress = getUserPrinterInfo().macAddress;
			// MACアドレス未指定時はペアリング済み端末から検索
			if("".equalsIgnoreCase(getUserPrinterInfo().macAddress)){
				bResult = openNoMacAddress();
			}else{
				mConnect = new BluetoothConnection(connectionSettingBT, Printer.getResult(),getUserPrinterInfo().timeout);
			}
				
				break;
		

		case NET:
			WifiConnectionSetting connectionSettingWF;

			connectionSettingWF = new WifiConnectionSetting();
			connectionSettingWF.ipAddr = getUserPrinterInfo().ipAddress;
			connectionSettingWF.macAddr = getUserPrinterInfo().macAddress;
			connectionSettingWF.tethering = getUserPrinterInfo().enabledTethering;
			mConnect = new WifiConnection(connectionSettingWF, Printer.getResult(),getUserPrinterInfo().timeout);
			break;
		
		case USB:
			UsbConnectionSetting connectionSettingUP;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				mConnect = null;
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				Logger.f_d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1");
				bResult = false;
				break;
			}
			// USB settings are built from the static spec. Without a spec, the connection fails
			// with ERROR_INTERNAL_ERROR.
			if (getSpec() == null) {
				getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
				bResult = false;
				break;
			}

			connectionSettingUP = new UsbConnectionSetting(getSpec());
			mConnect = new UsbConnection(connectionSettingUP, Printer.getResult(),getUserPrinterInfo().timeout);

			break;

		// FILE and any unlisted port return false without setting an error code, so the previous
		// code stays in place.
		case FILE:
			// 未対応
			mConnect = null;
			bResult = false;
			break;

		default:
			mConnect = null;
			bResult = false;
			break;
		}

		return bResult;
	}

	/**
	 * zipファイルを解凍して保存する<br>
	 * 解凍したファイルのリストが得られる<br>
	 * @param filePath 解凍zipファイル
	 * @return 解凍したファイルのリスト
	 */
	public ArrayList<String> unzipFile(String filePath) {

		// Extracts every entry of the zip into WORK_PATH byte by byte and lists the paths written.
		// An I/O error stops extraction and sets ERROR_FILE_NOT_SUPPORTED, but files written
		// before it stay on the returned list.
		boolean bRet = true;
		BufferedInputStream input;
		BufferedOutputStream output;
		ZipInputStream in;
		ZipEntry zipEntry;
		int data;
		String fileName;
		ArrayList<String> pd3FileList = new ArrayList<String>();

		try {
			input = new BufferedInputStream(new FileInputStream(filePath));
			in = new ZipInputStream(input);
			while ((zipEntry = in.getNextEntry()) != null) {
				fileName = WORK_PATH + "/" + zipEntry.getName();
				// 作業フォルダの外への書き込みを防ぐ
				if (!new File(fileName).getCanonicalPath()
						.startsWith(new File(WORK_PATH).getCanonicalPath() + File.separator)) {
					// Example: the entry "../x" resolves to the parent folder and fails the test.
					// The separator added to the prefix also stops "../templateX/a" from passing
					// as a match for ".../template".
					throw new IOException("invalid zip entry");
				}
				output = new BufferedOutputStream(new FileOutputStream(fileName));
				while ((data = in.read()) != -1)
					output.write(data);

				in.closeEntry();
				output.close();

				pd3FileList.add(fileName);

			}
			in.close();

		} catch (IOException e) {
			bRet = false;
		}
		if (false == bRet) {
			getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return pd3FileList;
	}

	/** 
	 * Paper情報を取得
	 *  
	 * @return Paper 
	 */ 
	public Paper getPaper() {
		return mPaper;
	}

	/**
	 * Paper情報を設定
	 *  
	 * @param mPaper 
	 */ 
	public void setPaper(Paper mPaper) {
		this.mPaper = mPaper;
	}

	/**
	 * 処理時間を監視し、時間切れでキャンセルするスレッド
	 */
	private class TimerThread extends Thread {
		private int mProcessTime = 0;
		/**
		 * volatile because finish() sets it from another thread while run() reads it.
		 */
		private volatile boolean mTimerStop;

		public TimerThread(int timer) {
			mProcessTime = timer;
			mTimerStop = false;
		}
		public void stopFlag() {
			this.mTimerStop = true;
		}
		@Override
		public void run() {
			// Counts the timeout in 500 ms steps, so 30000 ms gives 60 sleeps. After the last step
			// it ends multi mode, sets ERROR_CANCEL and calls the outer cancel(). A timeout of 0
			// or less disables it. An earlier cancel or stopFlag ends the thread without
			// cancelling.
			if (mProcessTime > 0) {
				for (int i = 0; i < mProcessTime / 500; i++) {
					if (isCancel() == true){
						return;
					}
					
					try {	Thread.sleep(500); } catch (InterruptedException e) { }
					if (true == mTimerStop) {
						return;
					}
				}
				// Clearing multi here means the next finish() closes the connection.
				if (mConnect != null) {
					mConnect.setMulti(false);
				}
				getResult().errorCode = ErrorCode.ERROR_CANCEL;
				cancel();
			}
		}
	}
	
}
