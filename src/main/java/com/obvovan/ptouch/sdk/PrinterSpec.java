/*
 * Holds one printer model's fixed properties: its ids, head pin counts, horizontal and vertical
 * resolution, a case flag and a name. All of them are set once by the constructor.
 */
package com.obvovan.ptouch.sdk;

public class PrinterSpec {
    public final int mModelId;
    public final String mModelName;
    public final int mHeadpin;
    public final int mXDpi;
    public final int mYDpi;
    public final int mTubeHeadpin;
    public final int mSeriesId;
    public final int mUsdId;
    public final boolean mPrinterCase;

    /**
     * The parameter order differs from the field order, so seriesId goes second and modelName
     * last.
     */
    public PrinterSpec(int modelId, int seriesId, int usdId, int headpin, int xdpi, int ydpi, boolean printcase, int tubeHeadpin, String modelName) {
        mSeriesId = seriesId;
        mModelId = modelId;
        mUsdId = usdId;
        mHeadpin = headpin;
        mXDpi = xdpi;
        mYDpi = ydpi;
        mPrinterCase = printcase;
        mTubeHeadpin = tubeHeadpin;
        mModelName = modelName;
    }
}
