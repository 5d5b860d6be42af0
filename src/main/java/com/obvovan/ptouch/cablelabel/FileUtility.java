/*
 * Provides static file helpers for the app: a storage check that turns permission, mount state and
 * free space into a status code, stream copying, quiet closing of streams, emptying a folder, and
 * reading and writing whole text files. copyFile and loadTextString use a do-while(false) block so
 * that any error can break out to a single finally block that closes the streams. detectCharset
 * reads at most the first 1024 bytes of a file and returns the first available charset that
 * decodes them without error. No state is shared between the methods.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Map;

public class FileUtility {
    private static final String TAG = "generic.FileUtility";

    /**
     * Returns a status code for external storage: 4 when the write permission is missing, 0 when
     * storage is not mounted, 1 under 5 MiB free, 2 under 50 MiB free, and 3 otherwise.
     */
    public static int checkSdCard(Context context) {
        int checkSdcard = 0;
        // The permission check runs first, so code 4 is returned even when storage is mounted or
        // full.
        if (!Common.hasPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // there is no permission for writing to external storage.
            // So, this app can't use SD card
            checkSdcard = 4;
            return checkSdcard;
        }

        boolean sdcardEnable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdcardEnable) {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The block size is cast to long before multiplying so the product cannot overflow
            // int; for example, 4096 bytes times 1,000,000 blocks is 4,096,000,000, which is above
            // Integer.MAX_VALUE.
            long sdSize = (long)statfs.getBlockSize() * statfs.getAvailableBlocks();
            // 5 MiB is 5,242,880 bytes; with 20 MiB free the first test fails and the 50 MiB test
            // passes, so the result is 2.
            long chkSize = 5 * 1024L * 1024L;
            if (sdSize < chkSize) {
                checkSdcard = 1;
            } else {
                chkSize = 50 * 1024L * 1024L;
                if (sdSize < chkSize) {
                    checkSdcard = 2;
                } else {
                    checkSdcard = 3;
                }
            }
        } else {
            checkSdcard = 0;
        }
        return checkSdcard;
    }

    /**
     * Copies the given stream into destFile and always closes the input stream, including on
     * failure; on a write or read error the partial output file is deleted and false is returned.
     */
    public static boolean copyFile( File destFile, BufferedInputStream srcBufBis ) {
        // 0x2000 is 8192 bytes, the most that a single read moves into the output.
        final int STREAM_BUFFER_SIZE = 0x2000;
        BufferedInputStream bufBis = null;
        BufferedOutputStream bufBos = null;
        byte[] byteBuf_ = null;
        int ret = 0;
        boolean retval = false;

        try {
            // The loop body runs once; each break skips the remaining steps and lands in the
            // finally block below.
            do {
                bufBis = srcBufBis;
                // Open Output File
                try {
                    // FileOutputStream creates destFile or truncates an existing one, so earlier
                    // contents are lost even if the copy later fails.
                    bufBos = new BufferedOutputStream(new FileOutputStream(destFile));
                } catch ( FileNotFoundException except_ ) {
                    Log.w(TAG,"copyFile@1",except_);
                    safeClose(bufBos);
                    bufBos = null;
                    destFile.delete();
                    break;
                } catch ( IOException except_ ) {
                    Log.w(TAG,"copyFile@2",except_);
                    safeClose(bufBos);
                    bufBos = null;
                    destFile.delete();
                    break;
                }
                // Temporary Buffer
                byteBuf_ = new byte[STREAM_BUFFER_SIZE];
                try {
                    for ( ;; ) {
                        // read returns -1 only at the end of the stream, and that is the only path
                        // that sets retval to true.
                        ret = bufBis.read(byteBuf_);
                        if (ret < 0) {
                            retval = true;
                            break;
                        }
                        // Only ret bytes are written, because the last chunk usually fills just
                        // part of the buffer.
                        bufBos.write(byteBuf_, 0, ret);
                    }
                } catch ( FileNotFoundException except_ ) {
                    Log.w(TAG,"copyFile@1",except_);
                    safeClose(bufBos);
                    bufBos = null;
                    destFile.delete();
                    break;
                } catch ( IOException except_ ) {
                    Log.w(TAG,"copyFile@2",except_);
                    safeClose(bufBos);
                    bufBos = null;
                    destFile.delete();
                    break;
                }
            } while(false);
        } finally {
            // Both streams are closed on every path, including the caller's srcBufBis, so the
            // caller must not read from it afterwards.
            safeClose(bufBos);
            safeClose(bufBis);
        }

        return retval;
    }

    /**
     * Flushes and then closes the stream. A null argument is ignored, and IOException or
     * NullPointerException during flush or close is swallowed.
     */
    public static void safeClose(BufferedOutputStream bos) {
        if ( bos != null ) {
            try {
                bos.flush();
                bos.close();
            } catch ( IOException exception_ ) {
                /* Nothing to do */
            } catch ( NullPointerException exception_ ) {
                /* Nothing to do */
            }
        }
    }

    /**
     * Closes an input stream while ignoring null and swallowing IOException and
     * NullPointerException.
     */
    public static void safeClose(InputStream is) {
        if ( is != null ) {
            try {
                is.close();
            } catch ( IOException exception_ ) {
                /* Nothing to do */
            } catch ( NullPointerException exception_ ) {
                /* Nothing to do */
            }
        }
    }

    /**
     * Removes the entries directly inside aFile but keeps aFile itself. Results of delete are
     * ignored, and File.delete leaves any non-empty subdirectory in place.
     */
    public static void deleteDirectory( File aFile )
    {
        File[] _files = aFile.listFiles();
        if ( _files != null )
        {
            for ( File _obj : _files )
            {
                _obj.delete();
            }
        }
    }

    /**
     * Returns the file's lines joined into one string, read with the platform default charset
     * through FileReader. Returns "" if the file cannot be opened, or the text read so far if a
     * read fails partway.
     */
    public static String loadTextString(File orgfile) {
        FileReader freader = null;
        BufferedReader bufferdReader = null;
        String readString = new String();
        try {
            do{
                try {
                    // Open Input File
                    freader = new FileReader(orgfile);
                    bufferdReader = new BufferedReader(freader);
                    String lineStr = null;
                    while (true){
                        lineStr = bufferdReader.readLine();
                        if(lineStr == null){
                            break;
                        }
                        // readLine strips line terminators, so a file holding "a\nb" yields "ab".
                        readString += lineStr;
                    }
                } catch (FileNotFoundException e) {
                    Log.w(TAG,"loadTextString@1",e);
                    break;
                } catch (IOException e) {
                    Log.w(TAG,"loadTextString@2",e);
                    break;
                }
            }while(false);
        } finally {
            // If opening failed, bufferdReader is still null and the resulting
            // NullPointerException is caught here.
            try {
                bufferdReader.close();
            } catch (IOException e) {
                /* Nothing to do */
            } catch (NullPointerException e) {
                /* Nothing to do */
            }
        }
        return readString;
    }

    /**
     * Writes the string as UTF-8, replacing any existing file. Returns true only after close has
     * flushed the data without an exception.
     */
    public static boolean saveTextString( File outfile, String string ) {
        boolean success = false;

        try {
            // Open Output File
            BufferedWriter _bw = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(outfile),"UTF-8"));
            _bw.write( string );
            _bw.close();
            success = true;
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,"saveTextString@1",e);
        } catch (FileNotFoundException e) {
            Log.w(TAG,"saveTextString@2",e);
        } catch (IOException e) {
            Log.w(TAG,"saveTextString@3",e);
        }

        return success;
    }

    /**
     * Writes an empty file named ".noimage" into basefolder and ignores whether the write
     * succeeded.
     */
    public static void createNoImageFile( File basefolder ) {
        String _path = basefolder.toString() + "/.noimage";
        saveTextString( new File( _path ), "" );
        return;
    }

    /**
     * Throws FileNotFoundException for a null or empty file and CharacterCodingException when no
     * charset fits. Otherwise returns the name of the first charset, in the order of the
     * available-charsets map, whose decoder accepts the sampled bytes.
     */
    public static String detectCharset( File file ) throws IOException {
        final long MAX_READ = 1024L;    // limit size
        int _fileSize = 0;
        byte[] _buffer = null;
        String _charSet = null;

        do {
            if ( file == null )
            {
                throw new FileNotFoundException( "file is null" );
            }

            // The sample is capped at 1024 bytes; a 3000-byte file gives 1024. File.length() is
            // also 0 for a missing file, so that case reports "file size=0".
            _fileSize = (int)( file.length() <= MAX_READ ? file.length() : MAX_READ );
            if ( _fileSize <= 0 )
            {
                throw new FileNotFoundException( "file size=0" );
            }
            _buffer = new byte[_fileSize];
            BufferedInputStream _bis = new BufferedInputStream( new FileInputStream( file ));
            _bis.read( _buffer );
            _bis.close();

            // Charset.availableCharsets returns a map sorted by canonical name, so the first name
            // in that order that decodes cleanly wins.
            Map<String, Charset> _csMap = Charset.availableCharsets();
            for ( String _csMapKey : _csMap.keySet() )
            {
                try
                {
                    Charset _charset = Charset.forName( _csMapKey );
                    CharsetDecoder _cd = _charset.newDecoder();
                    // A new decoder already reports malformed input, and unmappable input is
                    // reported too. Either case makes decode throw, and the loop moves on to the
                    // next charset.
                    _cd.onUnmappableCharacter( CodingErrorAction.REPORT );
                    _cd.decode( ByteBuffer.wrap( _buffer ));
                    _charSet = _csMapKey;
                    break;
                }
                catch ( MalformedInputException e )
                {
                    /* Nothing to do */
                }
                catch ( UnmappableCharacterException e )
                {
                    /* Nothing to do */
                }
                catch ( IllegalStateException e )
                {
                    /* Nothing to do */
                }
                catch ( CharacterCodingException e )
                {
                    // this is ok
                }
            }
        } while( false );

        // Reached when every available charset rejected the bytes.
        if ( _charSet == null )
        {
            throw new CharacterCodingException();
        }

        return _charSet;
    }
}
