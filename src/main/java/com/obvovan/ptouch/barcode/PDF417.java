/*
 * Holds PDF417 and MicroPDF417 symbol settings in plain fields and hands symbol generation to a
 * native method in the BarcodeWrapper library. Callers set options through the setters and the
 * inherited encodeData, then call createAllBarcode. That method packs the short-valued options
 * into one array and passes every other setting as its own argument. The returned short array
 * comes directly from the native call, so its length and layout are decided there.
 */
package com.obvovan.ptouch.barcode;

// PDF417
public class PDF417 extends Barcode {
    
    int microPDF417 = 0; // microPDF417
    
    short symbolType = 0; // symbolType
    
    short encodeMode = 0; // FormatCharacterSet

    short eCCLevel = 0; // ErrorCorrectionLevel
    
    short eCCPercent = 0; // ECCRatio

    short symbolSizeX = 0; // Column
    
    short symbolSizeY = 0; // Row
    
    double aspectRatio = 0; // AspectRatio
    
    short industrialStandard = 0; // IndustrialStandard
    
    short append = 0; // Append
    
    long appendBlocks = 0; // AppendBlocks
    
    /**
     * This field and the ones down to timeStamp each go to the native call as a separate argument
     * rather than inside the short array. The string fields start empty, not null.
     */
    String addressee = "";
    
    int checksum = 0;
    
    String fileID = "";
    
    String fileName = "";
    
    int fileSize = 0;
    
    int segmentCount = 0;
    
    String sender = "";
    
    long timeStamp = 0;
    
    short composite = 0; // Composite

    /**
     * These three are zeroed in the constructor and, unlike the fields above, are not among the
     * arguments createAllBarcode passes to the native method.
     */
    short symbolRealSizeX;
    short symbolRealSizeY;
    long blockCount;
    
    static {
        
        // Runs once when the class is initialised. If the library cannot be found, initialisation
        // fails with UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("BarcodeWrapper");
    }
    
    public PDF417() {
        
        // encodeData starts empty so that a call made before any data is set still passes a string
        // to the native method.
        encodeData = "";
        
        symbolRealSizeX = 0;
        symbolRealSizeY = 0;
        blockCount = 0;
        
        errorCode = 0;
    }
    
    public int getMicroPDF417() {
        return microPDF417;
    }

    public void setMicroPDF417(int microPDF417) {
        this.microPDF417 = microPDF417;
    }

    public short getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(short symbolType) {
        this.symbolType = symbolType;
    }

    public short getEncodeMode() {
        return encodeMode;
    }

    public void setEncodeMode(short encodeMode) {
        this.encodeMode = encodeMode;
    }

    public short geteCCLevel() {
        return eCCLevel;
    }

    public void seteCCLevel(short eCCLevel) {
        this.eCCLevel = eCCLevel;
    }

    public short geteCCPercent() {
        return eCCPercent;
    }

    public void seteCCPercent(short eCCPercent) {
        this.eCCPercent = eCCPercent;
    }

    public short getSymbolSizeX() {
        return symbolSizeX;
    }

    public void setSymbolSizeX(short symbolSizeX) {
        this.symbolSizeX = symbolSizeX;
    }

    public short getSymbolSizeY() {
        return symbolSizeY;
    }

    public void setSymbolSizeY(short symbolSizeY) {
        this.symbolSizeY = symbolSizeY;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public short getIndustrialStandard() {
        return industrialStandard;
    }

    public void setIndustrialStandard(short industrialStandard) {
        this.industrialStandard = industrialStandard;
    }

    public short getAppend() {
        return append;
    }

    public void setAppend(short append) {
        this.append = append;
    }

    public long getAppendBlocks() {
        return appendBlocks;
    }

    public void setAppendBlocks(long appendBlocks) {
        this.appendBlocks = appendBlocks;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    public short getComposite() {
        return composite;
    }

    public void setComposite(short composite) {
        this.composite = composite;
    }

    public short getSymbolRealSizeX() {
        return symbolRealSizeX;
    }

    public void setSymbolRealSizeX(short symbolRealSizeX) {
        this.symbolRealSizeX = symbolRealSizeX;
    }

    public short getSymbolRealSizeY() {
        return symbolRealSizeY;
    }

    public void setSymbolRealSizeY(short symbolRealSizeY) {
        this.symbolRealSizeY = symbolRealSizeY;
    }
    
    public long getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(long blockCount) {
        this.blockCount = blockCount;
    }

    @Override
    public short[] createAllBarcode() {
        
        // Only the position of each value in this array identifies it, so inserting or reordering
        // entries changes what the native side receives. aspectRatio is a double and appendBlocks
        // a long, which is why they travel as separate arguments.
        short[] shortPrameters = 
        {
            symbolType, 
            encodeMode, 
            eCCLevel, 
            eCCPercent,
                
            symbolSizeX, 
            symbolSizeY, 
            industrialStandard, 
            append, 
            composite
        };
        
        // The arguments after the array must follow the native signature order exactly, with
        // microPDF417 first and encodeData last.
        return createBarcode(microPDF417, shortPrameters, aspectRatio, appendBlocks, addressee, checksum, fileID, fileName, fileSize, segmentCount,
                sender, timeStamp, encodeData);
    }
    
    /**
     * Bound to the BarcodeWrapper library. The static block loads that library before any instance
     * can call this method.
     */
    private native short[] createBarcode(int microPDF417, short[] shortPrameters, double aspectRatio, long appendBlocks, String addressee, int checksum,
            String fileID, String fileName, int fileSize, int segmentCount, String sender, long timeStamp, String encodeData);
}
