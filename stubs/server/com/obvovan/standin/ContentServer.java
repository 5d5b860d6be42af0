/*
 * Stand-in for the content server behind escloud.EsCloudConnection
 * (https://labels.example/es-contents/dlc/v10/bil/): an HTTPS server on 127.0.0.1:443 that answers
 * categoryList, contentList, content, thumbnail and printlog from its own catalogue
 * (stubs/server/catalogue.txt, the templates/*.lbx files and thumbnail.png beside it) and keeps the
 * print logs it receives. The build makes its self-signed certificate for labels.example in
 * target/standin/ (pom.xml); the JVM of the app maps labels.example to 127.0.0.1 through
 * stubs/server/hosts and trusts target/standin/truststore.p12.
 * Run it with main, or in-process with start() and stop(); paths are relative to the project folder.
 */
package com.obvovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    private static final String BASE_PATH = "/es-contents/dlc/v10/bil/";
    private static final String BASE_URL = "https://labels.example" + BASE_PATH;
    private static final String NO_ERROR = "E000000";
    private static final String UNKNOWN_ID = "E000101";
    private static final String UNKNOWN_REQUEST = "E000102";
    private static final String PRINT_LOG_REFUSED = "E000103";
    /** Every key of a print-log entry; an entry without one of them is refused. */
    private static final String[] PRINT_LOG_KEYS = {"printDate", "printCount", "contentName", "paperType", "paperColor", "paperLength", "paperId"};
    /** The printer fields of the User-Agent; a value may hold spaces, so the tokens delimit it. */
    private static final Pattern PRINTER_OF_USER_AGENT = Pattern.compile("printerName/(.*) localeId/.* printerId/(.*)");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final File DIR = new File("stubs/server");
    private static final File KEY_STORE = new File("target/standin/labels.example.p12");
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    private static final File PRINT_LOG_FILE = new File("target/standin/printlog.txt");

    private static HttpsServer sServer;
    /** Catalogue categories: categoryId, categoryName, days since release, displayName. */
    private static List<String[]> sCategories = new ArrayList<String[]>();
    /** Catalogue templates: contentId, categoryId, version, days since release, displayName. */
    private static List<String[]> sContents = new ArrayList<String[]>();
    /** Received print-log entries, each with the printerName and printerId of its request. */
    private static List<JSONObject> sPrintLogs = new ArrayList<JSONObject>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Content server stand-in on https://labels.example:443 (127.0.0.1)");
    }

    /** Loads the catalogue and starts serving; does nothing when already started. */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        loadCatalogue();
        sPrintLogs.clear();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        sServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        sServer.createContext(BASE_PATH, ContentServer::handle);
        sServer.start();
    }

    /** Stops serving; the lock is let go first, so that a request being answered can finish. */
    public static void stop() {
        HttpsServer server;
        synchronized (ContentServer.class) {
            server = sServer;
            sServer = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Gives a catalogue template another version, as a server-side update would. */
    public static synchronized void setVersion(String contentId, String version) {
        findContent(contentId)[2] = version;
    }

    /** Drops a template from the catalogue. */
    public static synchronized void drop(String contentId) {
        sContents.remove(findContent(contentId));
    }

    public static synchronized List<JSONObject> getPrintLogs() {
        return new ArrayList<JSONObject>(sPrintLogs);
    }

    private static void loadCatalogue() throws IOException {
        sCategories.clear();
        sContents.clear();
        for (String line : Files.readAllLines(new File(DIR, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("category")) {
                sCategories.add(Arrays.copyOfRange(fields, 1, fields.length));
            } else if (fields[0].equals("template")) {
                sContents.add(Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
    }

    private static String[] findContent(String id) {
        for (String[] content : sContents) {
            if (content[0].equals(id)) {
                return content;
            }
        }
        return null;
    }

    private static String[] findCategory(String id) {
        for (String[] category : sCategories) {
            if (category[0].equals(id)) {
                return category;
            }
        }
        return null;
    }

    /** yyyyMMdd of the day that lies the given number of days before today. */
    private static String dateBefore(String days) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - Long.parseLong(days) * DAY_MILLIS));
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                query.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
            }
        }
        try {
            if (request.equals("categoryList")) {
                answer(exchange, categoryList());
            } else if (request.equals("contentList")) {
                answer(exchange, contentList(query.get("categoryId")));
            } else if (request.equals("content") && findContent(query.get("id")) != null) {
                answer(exchange, "application/octet-stream", Files.readAllBytes(new File(DIR, "templates/" + query.get("id") + ".lbx").toPath()));
            } else if (request.equals("thumbnail") && (findContent(query.get("id")) != null || findCategory(query.get("id")) != null)) {
                answer(exchange, "image/png", Files.readAllBytes(new File(DIR, "thumbnail.png").toPath()));
            } else if (request.equals("content") || request.equals("thumbnail")) {
                answerError(exchange, UNKNOWN_ID);
            } else if (request.equals("printlog") && exchange.getRequestMethod().equals("POST")) {
                answerError(exchange, printLog(exchange));
            } else {
                answerError(exchange, UNKNOWN_REQUEST);
            }
        } catch (Exception e) {
            // A request it cannot read, such as a print log that is not JSON
            answerError(exchange, UNKNOWN_REQUEST);
        }
    }

    private static JSONObject categoryList() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] category : sCategories) {
            // The contents' release date is that of the category's newest template.
            String newestDays = category[2];
            for (String[] content : sContents) {
                if (content[1].equals(category[0]) && Long.parseLong(content[3]) < Long.parseLong(newestDays)) {
                    newestDays = content[3];
                }
            }
            list.put(new JSONObject().put("categoryId", category[0]).put("categoryName", category[1]).put("langId", "ENU")
                    .put("displayName", category[3]).put("releaseDate", dateBefore(category[2]))
                    .put("contentReleaseDate", dateBefore(newestDays)).put("thumbnailUrl", BASE_URL + "thumbnail?id=" + category[0]));
        }
        return new JSONObject().put("errorCode", NO_ERROR).put("list", list);
    }

    private static JSONObject contentList(String categoryId) throws Exception {
        if (findCategory(categoryId) == null) {
            return new JSONObject().put("errorCode", UNKNOWN_ID);
        }
        JSONArray list = new JSONArray();
        for (String[] content : sContents) {
            if (content[1].equals(categoryId)) {
                list.put(new JSONObject().put("contentId", content[0]).put("displayName", content[4]).put("version", content[2])
                        .put("releaseDate", dateBefore(content[3])).put("thumbnailUrl", BASE_URL + "thumbnail?id=" + content[0]));
            }
        }
        return new JSONObject().put("errorCode", NO_ERROR).put("list", list);
    }

    /** Keeps each entry of the posted {"list":[...]} with its printer, or refuses them all. */
    private static String printLog(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher printer = PRINTER_OF_USER_AGENT.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
        JSONArray list = new JSONObject(body).getJSONArray("list");
        if (!printer.find() || list.length() == 0) {
            return PRINT_LOG_REFUSED;
        }
        for (int i = 0; i < list.length(); i++) {
            for (String key : PRINT_LOG_KEYS) {
                if (!list.getJSONObject(i).has(key)) {
                    return PRINT_LOG_REFUSED;
                }
            }
        }
        try (FileWriter writer = new FileWriter(PRINT_LOG_FILE, true)) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i).put("printerName", printer.group(1)).put("printerId", printer.group(2));
                sPrintLogs.add(entry);
                writer.write(entry + "\n");
            }
        }
        return NO_ERROR;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        answer(exchange, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers {"errorCode":code}; the code of a stored print log is NO_ERROR. */
    private static void answerError(HttpExchange exchange, String code) throws IOException {
        answer(exchange, "application/json", ("{\"errorCode\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
