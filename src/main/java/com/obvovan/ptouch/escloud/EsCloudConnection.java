/*
 * Fetches editor content from a fixed HTTPS server: category lists, content lists, content files,
 * thumbnails, and print-log uploads. Each fetch has a blocking get* method that returns the data
 * and fills a Result. A matching request* method runs that get* call in an AsyncTask and passes
 * the outcome to a protected on*Result callback, which a subclass overrides and which runs on the
 * UI thread. Every request goes through connect, which reads the static appName, printerName,
 * printerId and clientId into the User-Agent, so set these before making requests. The static
 * thumbnail flag decides whether parsing a list also downloads one image per entry.
 */
package com.obvovan.ptouch.escloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * easy start 에디터용 컨텐츠를 입수하기 위한 클래스.
 */
public class EsCloudConnection {
    
    /**
     * One content entry, built either from a server JSON list entry or parsed from an lbx file
     * path.
     */
    public static class ContentInfo {
        public String contentId;
        public String displayName;
        public String version;
        public Date releaseDate;
        public Bitmap thumbnail;
        
        /**
         * getString throws when a key is missing, and getContentList catches that, so one bad
         * entry fails the whole list. With the thumbnail flag on, each entry makes one more
         * blocking HTTP request, and getBitmap yields null instead of throwing.
         */
        protected ContentInfo(JSONObject obj) throws Exception {
            contentId    = obj.getString("contentId");
            displayName  = obj.getString("displayName");
            version      = obj.getString("version");
            releaseDate  = getReleaseDate(obj, "releaseDate");
            if (isCategoryOrContentsListWithThumnail) {
                thumbnail = getBitmap(obj.getString("thumbnailUrl"));
            }
        }
        
        /**
         * Takes the last path segment and reads it right to left. For "/x/Cat,C01,2_a.lbx", s2 is
         * "Cat,C01,2", version is "2", displayName is "Cat" and contentId is "C01". A trailing
         * "_.lbx" is cut first, so "Cat,C01,2_a_.lbx" gives the same s2. releaseDate and thumbnail
         * stay null.
         */
        public ContentInfo(String lbxFilePath) {
            displayName = "unknown";
            String[] s = lbxFilePath.split("/");
            String s1 = s[s.length-1];
            if (s1.endsWith("_.lbx")) {
                s1 = s1.substring(0, s1.lastIndexOf("_"));
            }
            // A name with no underscore makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            String s2 = s1.substring(0, s1.lastIndexOf("_"));
            int i;
            i = s2.lastIndexOf(",");
            // Without a comma, version and contentId stay null and displayName stays "unknown".
            // lastIndexOf lets the display name itself contain commas.
            if (i >= 0) {
                s1 = s2.substring(0, i);
                version = s2.substring(i+1);
                i = s1.lastIndexOf(",");
                if (i >= 0) {
                    displayName = s1.substring(0, i);
                    contentId = s1.substring(i+1);
                }
            }
        }

        @Override
        public String toString() {
            return "contentId:"+contentId+", displayName:"+displayName+", version:"+version+", releaseDate:"+releaseDate+", thumbnail:"+thumbnail;
        }
    }

    /**
     * Inner, non-static class, so it needs an enclosing instance; acquireCategoryListFrom creates
     * it.
     */
    public class CategoryInfo {
        public String categoryId;
        public String categoryName;
        public String langId;
        public String displayName;
        public Date releaseDate;
        public Date contentReleaseDate;
        public Bitmap thumbnail;
        
        /**
         * Both dates must be present and in the form getReleaseDate expects, or the constructor
         * throws and the whole category list fails.
         */
        protected CategoryInfo(JSONObject obj) throws Exception {
            categoryId          = obj.getString("categoryId");
            categoryName        = obj.getString("categoryName");
            langId              = obj.getString("langId");
            displayName         = obj.getString("displayName");
            releaseDate         = getReleaseDate(obj, "releaseDate");
            contentReleaseDate  = getReleaseDate(obj, "contentReleaseDate");
            if (isCategoryOrContentsListWithThumnail) {
                thumbnail       = getBitmap(obj.getString("thumbnailUrl"));
            }
        }

        @Override
        public String toString() {
            return "categoryId:"+categoryId+", langId:"+langId+", categoryName:"+categoryName+", displayName:"+displayName
                    +", releaseDate:"+releaseDate
                    +", contentReleaseDate:"+contentReleaseDate
                    +", thumbnail:"+thumbnail;
        }
    }
    
    /**
     * The printer name and id are kept apart from the JSON body because postPrintLog sends them in
     * the User-Agent header, not in the posted body.
     */
    public static class PrintLogInfo {
        public String printerName;
        public String printerId;
        public JSONObject jsonObject;
        
        /**
         * 印刷ログデータ.
         * @param printer_name    Print 実行時のプリンタ機種名(iPT-E500等) 
         * @param printer_id      Print 実行時のプリンタ Wifi 接続時のmac address 
         * @param printDate       Print 実行日付
         * @param printCount      Print 枚数
         * @param contentName     データ出力名
         * @param paperType       媒体種類 
         * @param paperColor      媒体色 
         * @param paperLength     ラミ幅 
         * @param paperId         PaperId 
         * @throws JSONException
         */
        @SuppressWarnings("deprecation")
        public PrintLogInfo( String printer_name, String printer_id, Date printDate, int printCount
                , String contentName, String paperType, String paperColor, int paperLength, String paperId )
                        throws JSONException {
            printerName = printer_name;
            printerId = printer_id;
            jsonObject = new JSONObject();
            // getYear counts from 1900 and getMonth counts from 0, hence the offsets. Nothing is
            // zero-padded, so month index 2 is written as "3", not "03".
            jsonObject.put("printDate", (printDate.getYear()+1900)+"/"+(printDate.getMonth()+1)+"/"+printDate.getDate());
            jsonObject.put("printCount", printCount);
            jsonObject.put("contentName", contentName);
            jsonObject.put("paperType", paperType);
            jsonObject.put("paperColor", paperColor);
            jsonObject.put("paperLength", paperLength);
            jsonObject.put("paperId", paperId);
        }
        
        /**
         * Rebuilds a log from stored JSON text, such as an earlier jsonObject.toString(). If the
         * text is an array or a scalar, the cast throws ClassCastException.
         */
        public PrintLogInfo(String printer_name, String printer_id, String jsonString) throws JSONException {
            printerName = printer_name;
            printerId = printer_id;
            jsonObject = (JSONObject)new JSONTokener(jsonString).nextValue();
        }
        
        @Override
        public String toString() {
            return "PrinterName:"+printerName+", PrinterId:"+printerId
                    +", "+jsonObject.toString();
        }
    }
    
    /**
     * Filled by the get* methods. errorCode is the server's errorCode string. success becomes true
     * only at the end of a fully successful path.
     */
    public class Result {
        public boolean success = false;
        public String errorCode;
        
        @Override
        public String toString() {
            return "success:"+success+", errorCode:"+errorCode;
        }
        
        /**
         * get* methods call this first, so a reused Result does not carry an errorCode or success
         * flag from an earlier call.
         */
        protected void reset() {
            success = false;
            errorCode = null;
        }        
    }

    private static final String trial_url   = "https://qas-labels.example/es-contents/dlc/v10/bil/";   // BIL
    private static final String genuine_url = "https://labels.example/es-contents/dlc/v10/bil/";       // BIL
    /**
     * Every endpoint URL is built by appending a path and query to this base.
     */
    private static final String base_url    = genuine_url;
    /**
     * True while base_url points at genuine_url.
     */
    public static boolean isGenuine() {return base_url.equals(genuine_url);}

    
    /**
     * These statics are concatenated into every User-Agent header, so a null one appears there as
     * the text "null".
     */
    public static String appName;       // easy start のアプリ名
    public static String printerName;   // プリンタ名
    public static String printerId;     // プリンタ WiFi の MacAddress
    public static String clientId;      // 端末 WiFi の MacAddress
    /**
     * It is read inside the list-entry constructors at parse time, so changing it affects only
     * lists fetched afterwards.
     */
    public static boolean isCategoryOrContentsListWithThumnail = true;    // trueの場合は、カテゴリ/コンテンツ一覧にサムネイルを含めるよう要求する。

    /**
     * The value's first eight characters must be digits in year, month, day order (four, two,
     * two). A shorter string throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException. The deprecated Date constructor gives local midnight.
     */
    private static Date getReleaseDate(JSONObject obj, String key) throws JSONException {
        String str = obj.getString(key);
        int year = Integer.parseInt(str.substring(0, 4));
        int mon = Integer.parseInt(str.substring(4, 6));
        int day = Integer.parseInt(str.substring(6, 8));
        return new Date(year-1900, mon-1, day);
    }

    /**
     * A fresh TLS SSLContext is built per call; the null arguments select the default key
     * managers, trust managers and random source. The cast means a non-https URL throws
     * ClassCastException. The connection opens later, when a stream is requested.
     */
    private static HttpURLConnection connect(String url) throws Exception {
        // SSL round-trip usecase (SSLContext 設定)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        HttpsURLConnection http = (HttpsURLConnection) new URL(url).openConnection();
        http.setSSLSocketFactory(context.getSocketFactory());

        setUserAgent(http);
        return http;
    }
    
    private static void setUserAgent(HttpURLConnection httpUrlConnection) {
        setUserAgent( httpUrlConnection, printerName, printerId );
    }

    /**
     * The header is a space-separated list of key/value tokens. The parameters shadow the static
     * printer fields so that postPrintLog can substitute a log's own printer.
     */
    private static void setUserAgent(HttpURLConnection httpUrlConnection, String printerName, String printerId ) {
        String os = "android "+Build.VERSION.RELEASE;
        String localeId = MSlocale.getCountry();
        String new_property = "os/"+os+" appName/"+appName+" printerName/"+printerName+" localeId/"+localeId+" clientId/"+clientId+" printerId/"+printerId;
        httpUrlConnection.setRequestProperty("User-Agent", new_property);
    }

    /**
     * The image is buffered to a temp file and decoded from there. Any exception, including a
     * failed connection, yields null, so list parsing continues without a thumbnail.
     */
    private static Bitmap getBitmap(String url) {
        Bitmap image = null;
        /* Octet Streams to Bitmap */
        try {
            HttpURLConnection http = connect(url);
            InputStream inputStream = http.getInputStream();
            File tmp_file = File.createTempFile("tmp", null);

            BufferedInputStream bis = new BufferedInputStream(inputStream);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmp_file));

            byte[] buf = new byte[1024];
            int rlen;
            while((rlen=bis.read(buf))!=-1){
                bos.write(buf, 0, rlen);
            }
            bis.close();
            bos.close();  

            image = BitmapFactory.decodeFile(tmp_file.getAbsolutePath());
            tmp_file.delete();
        }catch (Exception e) {
        }        
        return image;
    }

    /**
     * Returns null on any failure, including a top-level array, which causes a ClassCastException
     * that is caught. Callers then call getString on null, and their own catch handles the
     * resulting NullPointerException.
     */
    private JSONObject getJSONObject(InputStream is) {
        JSONObject jsonObject = null;
        try {
            String json = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {                
                json += line+(json.length()>0?"\n":"");
            }
            jsonObject = (JSONObject)new JSONTokener(json).nextValue();
        }catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Shared by both getCategoryList overloads. errorCode is stored before the list is read, so on
     * failure r may hold an errorCode while success stays false and null is returned. An empty
     * "list" gives an empty array with success true.
     */
    private CategoryInfo[] acquireCategoryListFrom(String url, Result r) {
        CategoryInfo categoryInfos[] = null;
        try {
            HttpURLConnection http = connect(url);
            JSONObject jsonObject = getJSONObject(http.getInputStream());
            if (r != null) {
                r.errorCode = jsonObject.getString("errorCode");
            }
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            categoryInfos = new CategoryInfo[jsonArray.length()];
            for(int i=0;i<jsonArray.length();++i) {
                categoryInfos[i] = new CategoryInfo(jsonArray.getJSONObject(i));
            }
        }catch (Exception e) {
            return null;
        }
        if (r != null) {
            r.success = true;
        }
        return categoryInfos;
    }

    /**
     * カテゴリリスト一覧を取得する。
     * @param r 処理結果
     * @param langId 言語ID
     * @param paperType テープの種類
     * @return カテゴリ一覧
     */
    public CategoryInfo[] getCategoryList(Result r, String contentType, String langId, String paperType) {
        if (r != null) {
            r.reset();
        }
        // Query values are appended without URL encoding, and null arguments become the text
        // "null".
        String url = base_url + "categoryList?contentType="+contentType+"&langId="+langId+"&paperType="+paperType;
        return acquireCategoryListFrom(url, r);
    }

    /**
     * カテゴリリスト一覧を取得する。(指定言語に対応するカテゴリリストが無い場合、代替言語のカテゴリリストを取得する)
     * @param r 処理結果
     * @param langId 言語ID
     * @param paperType テープの種類
     * @return カテゴリ一覧
     */
    public CategoryInfo[] getCategoryList(Result r, String contentType, String langId, String paperType, String defaultLangId) {
        if (r != null) {
            r.reset();
        }
        // Same request with an added defaultLangId parameter for the server to fall back to.
        String url = base_url + "categoryList?contentType="+contentType+"&langId="+langId+"&defaultLangId="+defaultLangId+"&paperType="+paperType;
        return acquireCategoryListFrom(url, r);
    }

    /**
     * カテゴリリスト一覧を取得する。
     * この関数は UIThread で使用できます。
     */
    public boolean requestCategoryList(final String contentType, final String langId, final String paperType, final String defaultLangId) {
        // doInBackground runs getCategoryList on a worker thread, and onPostExecute delivers the
        // result on the UI thread. Each task owns its own Result. The return value is always true,
        // whatever the outcome.
        new AsyncTask<Void, Void, Void>() {
            Result r = new Result();
            CategoryInfo categoryInfos[];
            @Override
            protected Void doInBackground(Void... params) {
                categoryInfos = getCategoryList(r, contentType, langId, paperType, defaultLangId);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                onCategoryListResult(r, categoryInfos);
            }            
        }.execute(new Void[]{});
        return true;
    }

    /**
     * Same as the overload above, without the fallback language.
     */
    public boolean requestCategoryList(final String contentType, final String langId, final String paperType) {
        new AsyncTask<Void, Void, Void>() {
            Result r = new Result();
            CategoryInfo categoryInfos[];
            @Override
            protected Void doInBackground(Void... params) {
                categoryInfos = getCategoryList(r, contentType, langId, paperType);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                onCategoryListResult(r, categoryInfos);
            }
        }.execute(new Void[]{});
        return true;
    }

    /**
     * カテゴリリスト一覧を取得した時のコールバック (要 派生クラスで override)
     * @param r 処理結果
     * @param categoryInfos カテゴリ一覧
     */
    protected void onCategoryListResult(Result r, CategoryInfo[] categoryInfos) {
    }

    /**
     * コンテンツリスト一覧を取得する。
     * @param r 処理結果
     * @param categoryId 取得対象とするカテゴリID
     * @param langId 言語ID
     * @param paperId テーププリントモードの場合、必須
     * @param paperType テープ種別
     * @param keyword 検索キーワード
     * @return コンテンツリスト一覧
     */
    public ContentInfo[] getContentList(Result r, String categoryId, String contentType, String langId, String paperId, String paperType, String keyword) {
        // Follows the same pattern as acquireCategoryListFrom. null means any failure, and
        // r.success is set only after every entry parses.
        if (r != null) {
            r.reset();
        }
        ContentInfo list[] = null;
        try {
            // The free-text keyword is URL-encoded; the other parameters are appended as they are.
            // A null argument is sent as the text "null".
            String url = base_url + "contentList?categoryId="+categoryId+"&contentType="+contentType+"&langId="+langId
                    + "&paperId="+paperId+"&paperType="+paperType+"&keyword="+URLEncoder.encode(String.valueOf(keyword), "UTF-8");
            HttpURLConnection http = connect(url);
            JSONObject jsonObject = getJSONObject(http.getInputStream());
            if (r != null) {
                r.errorCode = jsonObject.getString("errorCode");
            }
            // A missing "list" key throws and returns null, even when errorCode was already stored
            // in r.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            list = new ContentInfo[jsonArray.length()];
            for(int i=0;i<jsonArray.length();++i) {
                list[i] = new ContentInfo(jsonArray.getJSONObject(i));
            }
        }catch (Exception e) {
            return null;
        }
        if (r != null) {
            r.success = true;
        }
        return list;
    }

    /**
     * コンテンツリスト一覧を取得する。
     * この関数は UIThread で使用できます。
     */
    public boolean requestContentList(final String categoryId, final String contentType, final String langId, final String paperId, final String paperType, final String keyword) {
        new AsyncTask<Void, Void, Void>() {
            Result r = new Result();
            ContentInfo contentInfos[];
            @Override
            protected Void doInBackground(Void... params) {
                contentInfos = getContentList(r, categoryId, contentType, langId, paperId, paperType, keyword);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                onContentListResult(r, contentInfos);
            }
        }.execute(new Void[]{});
        return true;
    }

    /**
     * コンテンツリスト一覧を取得した時のコールバック (要 派生クラスで override)
     * @param r 処理結果
     * @param contentInfos コンテンツ一覧
     */
    protected void onContentListResult(Result r, ContentInfo[] contentInfos) {
    }


    /**
     * コンテンツ(lbxファイル)を取得する。
     * @param contentId コンテンツID
     * @param path lbxファイルの保存先
     * @return 処理結果
     */
    public Result getContent(String contentId, String path) {
        // Creates its own Result, so it never returns null. A JSON response is taken as a server
        // error report: errorCode is stored and success stays false. Any other content type is
        // treated as the file body.
        Result r = new Result();
        File tmp_file = null;
        FileChannel inChannel = null, outChannel = null;
        try {
            String url = base_url + "content?id="+contentId;
            HttpURLConnection http = connect(url);
            String contentType = http.getContentType();
            InputStream is = http.getInputStream();
            // The check is a substring match, so "application/json; charset=UTF-8" also counts as
            // JSON.
            if (contentType != null && contentType.contains("json")) {
                JSONObject obj = getJSONObject(is);
                r.errorCode = obj.getString("errorCode");
            }else {
                // With a null path the body is never read, yet success is still set to true.
                if (path != null) {
                    tmp_file = File.createTempFile("tmp", null);
            
                    BufferedInputStream bis = new BufferedInputStream(is);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmp_file));
            
                    byte[] buf = new byte[1024];
                    int rlen;
                    while((rlen=bis.read(buf))!=-1){
                        bos.write(buf, 0, rlen);
                    }
                    bis.close();
                    bos.close();
        
                    // The body is first fully buffered in a temp file and then copied to path in
                    // one channel transfer.
                    inChannel = new FileInputStream(tmp_file).getChannel();
                    outChannel = new FileOutputStream(path).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                }
                r.success = true;
            }
        }catch (Exception e) {
            // errorCode is left as it was, so a failure here usually leaves it null.
            r.success = false;
        } finally {
            // A failure while closing the channels also turns the result into a failure.
            try {
                if (inChannel != null) {inChannel.close();}
                if (outChannel != null) {outChannel.close();}
            }catch (Exception e) {
                r.success = false;
            }
        }
        // Runs after the channels are closed, and also on failure once the temp file exists.
        if (tmp_file != null) tmp_file.delete();
        return r;
    }
    
    /**
     * コンテンツ(lbxファイル)を取得する。
     * この関数は UIThread で使用できます。
     */
    public boolean requestContent(final String contentId, final String path) {
        // r is assigned in doInBackground from getContent, which always returns a Result, so the
        // callback never receives null.
        new AsyncTask<Void, Void, Void>() {
            Result r;
            @Override
            protected Void doInBackground(Void... params) {
                r = getContent(contentId, path);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                onContentResult(r, contentId, path);
            }
        }.execute(new Void[]{});
        return true;
    }

    /**
     * コンテンツ(lbxファイル)を取得した時のコールバック (要 派生クラスで override)
     * @param r 処理結果
     * @param contentId コンテンツID
     * @param path lbxファイルの保存先パス
     */
    protected void onContentResult(Result r, String contentId, String path) {
    }

    /**
     * コンテンツのサムネイルを取得する。
     * @param r 処理結果
     * @param contentId コンテンツID
     * @return サムネイル画像
     */
    public Bitmap getThumbnail(Result r, String contentId) {
        // Mirrors getContent but returns the decoded image. A JSON response sets errorCode and
        // returns null with success false.
        if (r != null) {
            r.reset();
        }
        Bitmap bitmap = null;
        try {
            String url = base_url + "thumbnail?id="+contentId;
            HttpURLConnection http = connect(url);
            String contentType = http.getContentType();
            InputStream is = http.getInputStream();
            if (contentType != null && contentType.contains("json")) {
                JSONObject obj = getJSONObject(is);
                if (r != null) {
                    r.errorCode = obj.getString("errorCode");
                }
            }else {
                File tmp_file = File.createTempFile("tmp", null);
                BufferedInputStream bis = new BufferedInputStream(is);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmp_file));
                byte[] buf = new byte[1024];
                int rlen;
                while((rlen=bis.read(buf))!=-1){
                    bos.write(buf, 0, rlen);
                }
                bis.close();
                bos.close();
                // decodeFile returns null for data it cannot decode, but success is still set to
                // true below, so callers should check the bitmap as well.
                bitmap = BitmapFactory.decodeFile(tmp_file.getAbsolutePath());
                tmp_file.delete();
                if (r != null) {
                    r.success = true;
                }
            }
        }catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * コンテンツのサムネイルを取得する。
     * この関数は UIThread で使用できます。
     * @param contentId コンテンツID
     */
    public boolean requestThumbnail(final String contentId) {
        // Each task keeps its own Result and bitmap and reports them together with the contentId
        // on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            Result r = new Result();
            Bitmap bitmap;
            @Override
            protected Void doInBackground(Void... params) {
                bitmap = getThumbnail(r, contentId);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                onThumbnailResult(r, contentId, bitmap);
            }
        }.execute(new Void[]{});
        return true;
    }
    
    
    /**
     * サムネイル画像を取得した時のコールバック (要 派生クラスで override)
     * @param r 処理状態
     * @param contentId コンテンツID
     * @param bitmap サムネイル画像
     */
    protected void onThumbnailResult(Result r, String contentId, Bitmap bitmap) {
    }

    /**
     * 印刷ログの登録・更新。
     * @param printLogInfo 印刷ログ情報
     * @return 登録に成功した場合 true
     */
    public boolean postPrintLog(PrintLogInfo printLogInfo) {
        // The single log is wrapped as {"list":[log]}. The method returns true only when the
        // response errorCode is exactly "E000000"; every exception gives false.
        boolean result = false;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(printLogInfo.jsonObject);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("list", jsonArray);

            HttpURLConnection http = connect(base_url + "printlog");

            // setRequestProperty replaces the header set in connect, so the log's own printer name
            // and id are sent instead of the static ones.
            setUserAgent(http, printLogInfo.printerName, printLogInfo.printerId);

            // The method and output flag must be set before getOutputStream, which opens the
            // connection; setting them afterwards throws.
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/json");
            http.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            // Reading the input stream completes the request. A non-object or missing response
            // leads to an exception that is caught, so the result stays false.
            JSONObject result_json = getJSONObject(http.getInputStream());
            result = result_json.getString("errorCode").equals("E000000");
        } catch (Exception e) {}
        return result;
    }

}
