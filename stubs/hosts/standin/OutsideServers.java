/*
 * Stand-in for the outside servers the app calls (see StandIn), which are on the internet, out of reach of the
 * tests: the firmware and camera-parameter sync servers (port 9099) and the GPS record server and help pictures
 * (port 80, beside the camera stand-in's "/"). It keeps their state in a data folder and answers what the app's
 * client code sends, as that code parses it. 9099: /api/firmware/download (model, version -> FirmwareModel JSON
 * of the newest dir/firmware/<model>/<version>/<file>, 404 for a model it holds none of), /firmware/... (the
 * file), /api/driver/sync (synctime -> CameraParamModel array of dir/sync/<version>.json modified after it).
 * 80: /api/gps/postbrowse and /api/gpscode/getgpstoken (X-GPS-secret checked), /FAQ/M30-*.png (dir/FAQ).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class OutsideServers {
    /** The host the app names for its firmware server; the address setting turns it into the loopback. */
    public static final String FIRMWARE_BASE = "http://www.firmware-server.example:9099";
    /** Supported LY camera models (the camera's version line), as CameraParamPresenter keeps them. */
    public static final String[] MODELS = {"AKASO_LYCarDV", "CDV.001.001.003"};
    public static final String SEEDED_FIRMWARE_VERSION = "V2.0";
    /** MapConfig.addHeader(String) signs "secret1=..&secret2=..&timestamp=<t>" with these. */
    private static final String SIGN_PREFIX = "secret1=SECRET1_PLACEHOLDER_B&secret2=SECRET2_PLACEHOLDER_B&timestamp=";

    private static HttpServer fwServer;
    private static HttpServer webServer;
    private static volatile File dir;
    private static final List<String> gpsRecords = Collections.synchronizedList(new ArrayList<String>());

    private OutsideServers() {
    }

    /** GPS records received by /api/gps/postbrowse since the servers were started, oldest first. */
    public static List<String> gpsRecords() {
        return new ArrayList<>(gpsRecords); // the copy goes through the synchronized toArray
    }

    /** Starts the servers on the shared loopback HTTP servers, with `folder` as data folder; once per server. */
    public static synchronized void start(File folder) throws IOException {
        HttpServer fw = StandIn.http(9099);
        HttpServer web = StandIn.http(80);
        if (fw == fwServer && web == webServer) {
            return;
        }
        folder.mkdirs();
        dir = folder;
        seed(folder);
        gpsRecords.clear();
        fw.createContext("/api/firmware/download", OutsideServers::firmware);
        fw.createContext("/firmware/", ex -> file(ex, new File(dir, "firmware"), "/firmware/", "application/octet-stream"));
        fw.createContext("/api/driver/sync", OutsideServers::sync);
        web.createContext("/api/gps/postbrowse", OutsideServers::gpsRecord);
        web.createContext("/api/gpscode/getgpstoken", OutsideServers::gpsToken);
        web.createContext("/FAQ/", ex -> file(ex, new File(dir, "FAQ"), "/FAQ/", "image/png"));
        fwServer = fw;
        webServer = web;
    }

    /** Writes one firmware per model, both parameter definitions and the help pictures, unless present. */
    private static void seed(File folder) throws IOException {
        for (String model : MODELS) {
            File fwDir = new File(folder, "firmware/" + model);
            if (!fwDir.isDirectory()) {
                byte[] data = new byte[64 * 1024];
                byte[] head = ("firmware " + model + " " + SEEDED_FIRMWARE_VERSION + "\n").getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < data.length; i++) {
                    data[i] = i < head.length ? head[i] : (byte) (i * 31 + i / 256);
                }
                write(new File(fwDir, SEEDED_FIRMWARE_VERSION + "/" + model + "_" + SEEDED_FIRMWARE_VERSION + ".bin"), data);
            }
            File def = new File(folder, "sync/" + model + ".json");
            if (!def.isFile()) {
                write(def, paramDefinition(model).getBytes(StandardCharsets.UTF_8));
            }
        }
        String[] langs = {"en", "zh", "th"};
        for (int k = 0; k < 2; k++) {
            for (int l = 0; l < langs.length; l++) {
                File png = new File(folder, "FAQ/M30-" + (k == 0 ? "install" : "manual") + "-" + langs[l] + ".png");
                if (!png.isFile()) { // one colour and size per kind (red part, height) and language (green and blue parts, width)
                    BufferedImage image = new BufferedImage(120 + 10 * l, 200 + 10 * k, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = image.createGraphics();
                    g.setColor(new Color(k == 0 ? 40 : 200, 60 + 70 * l, 220 - 80 * l));
                    g.fillRect(0, 0, 120, 200);
                    g.dispose();
                    png.getParentFile().mkdirs();
                    ImageIO.write(image, "png", png);
                }
            }
        }
    }

    /** A CameraParamModel (without modify_on) holding the settings the LY camera code handles. */
    private static String paramDefinition(String model) {
        String video = section("Video", 1, row(1, "Resolution", 0, "2002") + "," + row(2, "Loop recording", 0, "2003")
                + "," + row(3, "Record audio", 1, "2007"));
        String system = section("System", 2, row(1, "Language", 0, "3008") + "," + row(2, "Wi-Fi", 4, "3004",
                "Camera Wi-Fi name and password") + "," + row(3, "License plate", 4, "3034") + ","
                + row(4, "Format SD card", 5, "3010", "Formatting erases every file on the SD card.") + ","
                + row(5, "Factory reset", 6, "3011", "Restore the camera's factory settings?"));
        return "{\"panoramictype\":0,\"version\":" + q(model) + ",\"logo\":\"\",\"support\":"
                + q("http://v.camera.example/FAQ/") + ",\"company\":\"\",\"chip\":0,\"is_enabled\":true,"
                + "\"devicename\":" + q("Dash camera " + model) + ",\"download\":\"\",\"firmware\":\"\","
                + "\"International\":[{\"Language\":\"en\",\"section_array\":[" + video + "," + system + "]}]}";
    }

    private static String section(String title, int order, String rows) {
        return "{\"title\":" + q(title) + ",\"orderNo\":" + order + ",\"row_array\":[" + rows + "]}";
    }

    private static String row(int order, String title, int type, String cmd, String... list) {
        String items = Arrays.stream(list).map(OutsideServers::q).collect(Collectors.joining(","));
        return "{\"orderNo\":" + order + ",\"title\":" + q(title) + ",\"type\":" + type + ",\"cmd\":" + q(cmd)
                + ",\"isQuickSettings\":0,\"paramValue\":\"0\",\"list\":[" + items + "]}";
    }

    private static void firmware(HttpExchange ex) throws IOException {
        String model = params(ex).get("model");
        File[] versions = model == null || model.contains("..") || model.contains("/") ? null
                : new File(dir, "firmware/" + model).listFiles(File::isDirectory);
        File newest = null;
        for (File v : versions == null ? new File[0] : versions) {
            File[] files = v.listFiles(File::isFile);
            if (files != null && files.length > 0 && (newest == null
                    || compareVersions(v.getName(), newest.getParentFile().getName()) > 0)) {
                newest = files[0];
            }
        }
        if (newest == null) {
            json(ex, 404, "{\"error\":" + q("no firmware for model " + model) + "}");
            return;
        }
        String version = newest.getParentFile().getName();
        json(ex, 200, "{\"firmware_model\":" + q(model) + ",\"firmware_version\":" + q(version)
                + ",\"download_url\":" + q(FIRMWARE_BASE + "/firmware/" + model + "/" + version + "/" + newest.getName())
                + ",\"hash\":" + q(md5(Files.readAllBytes(newest.toPath()))) + ",\"file_name\":" + q(newest.getName()) + "}");
    }

    private static void sync(HttpExchange ex) throws IOException {
        long since;
        try {
            since = Long.parseLong(params(ex).get("synctime").trim());
        } catch (RuntimeException e) {
            json(ex, 400, "{\"error\":\"synctime must be seconds\"}");
            return;
        }
        StringBuilder out = new StringBuilder("[");
        File[] defs = new File(dir, "sync").listFiles((d, n) -> n.endsWith(".json"));
        for (File def : defs == null ? new File[0] : defs) {
            long modified = def.lastModified() / 1000;
            if (modified > since) {
                String json = new String(Files.readAllBytes(def.toPath()), StandardCharsets.UTF_8).trim();
                out.append(out.length() == 1 ? "" : ",").append("{\"modify_on\":").append(q("" + modified))
                        .append(",").append(json.substring(1));
            }
        }
        json(ex, 200, out.append("]").toString());
    }

    private static void gpsRecord(HttpExchange ex) throws IOException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"timestamp\"\\s*:\\s*\"?(\\d+)").matcher(body);
        if (!signed(ex, m.find() ? m.group(1) : null)) {
            return;
        }
        gpsRecords.add(body);
        json(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"count\":" + gpsRecords.size() + "}");
    }

    private static void gpsToken(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        if (!signed(ex, p.get("timestamp"))) {
            return;
        }
        String code = p.get("gpscode");
        json(ex, 200, "{\"code\":0,\"gpscode\":" + q(code) + ",\"token\":"
                + q(md5((code + p.get("clientid") + p.get("timestamp")).getBytes(StandardCharsets.UTF_8))) + "}");
    }

    /** Checks X-GPS-secret against the signature over `timestamp`; answers 401 and returns false if wrong. */
    private static boolean signed(HttpExchange ex, String timestamp) throws IOException {
        String secret = ex.getRequestHeaders().getFirst("X-GPS-secret");
        if (secret == null || timestamp == null
                || !secret.equals(md5((SIGN_PREFIX + timestamp).getBytes(StandardCharsets.UTF_8)))) {
            json(ex, 401, "{\"code\":401,\"msg\":\"bad or missing X-GPS-secret\"}");
            return false;
        }
        return true;
    }

    /** Serves a file under `root` named by the path after `prefix`, with its exact length; 404 otherwise. */
    private static void file(HttpExchange ex, File root, String prefix, String type) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(prefix.length()), "UTF-8");
        File f = new File(root, name);
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** Parameters from the query string and from an x-www-form-urlencoded body, as Volley sends them. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        String ctype = ex.getRequestHeaders().getFirst("Content-Type"), query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&"
                + (ctype == null || ctype.startsWith("application/x-www-form-urlencoded") ? body : "");
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    /** Compares versions by runs of digits (numerically) and other text, so "V10.0" is newer than "V2.0". */
    private static int compareVersions(String a, String b) {
        Matcher ma = Pattern.compile("\\d+|\\D+").matcher(a);
        Matcher mb = Pattern.compile("\\d+|\\D+").matcher(b);
        while (ma.find()) {
            if (!mb.find()) {
                return 1;
            }
            String x = ma.group();
            String y = mb.group();
            int c = Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0))
                    ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return mb.find() ? -1 : 0;
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\"";
    }
}
