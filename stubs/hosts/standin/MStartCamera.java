/*
 * Stand-in for the MStart and MStart 8629 Wi-Fi dash cameras (see StandIn): the app's clients (MStartDv,
 * MStart8629Dv) need a camera on the other end, and no real device is on these machines. It is not the camera:
 * it answers the CGI on port 80 (/cgi-bin/Config.cgi, 8629 also /cammenu.xml) from its own state (mode,
 * recording, stream, preview source, settings, camera clock) and serves the files of its card folder
 * (/SD/..., thumbnails /thumb/..., MStart .NMEA sidecars). Card layout: <card>/{Normal,Event,Photo}/{F,R}/,
 * front files in F (listed by action=dir), rear files in R (action=reardir), served as /SD/<folder>/<F|R>/<name>.
 * Replies follow the text the clients parse: "OK" on success, "709\n?" on refusal, key=value lines, <file> XML.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class MStartCamera {
    static final String OK = "0\nOK\n";
    static final String ERR = "709\n?\n";
    private static final String[] FOLDERS = {"Normal", "Event", "Photo"};
    /** Menus: id, default value, then value/label pairs. No pairs: display only (default set) or an action. */
    private static final String[][] MENU = {
            {"VideoRes", "1080P30", "720P30", "720P30fps", "1080P30", "1080P30fps", "1296P30", "1296P30fps"},
            {"SoundRecord", "ON", "ON", "On", "OFF", "Off"},
            {"VideoClipTime", "1MIN", "1MIN", "1MIN", "2MIN", "2MIN", "3MIN", "3MIN"},
            {"TVSystem", "NTSC", "NTSC", "NTSC", "PAL", "PAL"},
            {"SD0", ""}, {"FactoryReset", ""}};
    /**
     * The FWversion row holds a fixed text, whereas the camera itself reports the firmware it
     * actually runs.
     */
    private static final String[][] MENU_8629 = {
            {"TimeType", "24H", "12H", "12 Hour", "24H", "24 Hour"},
            {"SpeedUint", "KMH", "KMH", "km/h", "MPH", "mph"},
            {"VideoRes", "1080P30", "1440P30", "1440P 30fps", "1080P30", "1080P 30fps", "720P30", "720P 30fps"},
            {"GSensor", "MID", "OFF", "Off", "LOW", "Low", "MID", "Middle", "HIGH", "High"},
            {"TimeStampLogoTXT", "ON", "ON", "On", "OFF", "Off"},
            {"SoundRecord", "ON", "ON", "On", "OFF", "Off"},
            {"LoopingVideo", "1MIN", "1MIN", "1 minute", "2MIN", "2 minutes", "3MIN", "3 minutes"},
            timeZones(),
            {"RearCamFlip", "OFF", "ON", "On", "OFF", "Off"},
            {"GpsSync", "ON", "ON", "On", "OFF", "Off"},
            {"MotionSensitivity", "OFF", "ON", "On", "OFF", "Off"},
            {"FWversion", "V1.0.3-standin"},
            {"TimeSettings", ""}, {"SD0", ""}, {"FactoryReset", ""}, {"Net.WIFI_AP.CryptoKey", ""}};
    private static final String DEFAULT_WIFI_KEY = "12345678";

    private final File card;
    private final boolean is8629;
    private final String[][] menu;
    private final Map<String, String> values = new LinkedHashMap<>();
    private String mode = "Video";
    private boolean recording = true;
    private boolean streaming = false;
    private String source = "front";
    private String wifiKey = DEFAULT_WIFI_KEY;
    private long clockOffset = 0;

    public MStartCamera(File card, boolean is8629) {
        this.card = card;
        this.is8629 = is8629;
        this.menu = is8629 ? MENU_8629 : MENU;
        factoryReset();
    }

    /** Lays out and (when empty) seeds the card, serves the camera on port 80; the Runnable stops it. */
    public Runnable start() throws IOException {
        for (String folder : FOLDERS) {
            new File(card, folder + "/F").mkdirs();
            new File(card, folder + "/R").mkdirs();
        }
        try (Stream<Path> files = Files.walk(card.toPath())) {
            if (files.noneMatch(Files::isRegularFile)) {
                seed();
            }
        }
        HttpServer http = StandIn.http(80);
        Map<String, HttpHandler> contexts = new LinkedHashMap<>();
        contexts.put("/cgi-bin/Config.cgi",
                ex -> send(ex, 200, "text/plain", cgi(query(ex)).getBytes(StandardCharsets.UTF_8)));
        contexts.put("/SD/", ex -> file(ex, cardFile(ex.getRequestURI().getPath().substring(3)), false));
        contexts.put("/thumb/", ex -> file(ex, cardFile(ex.getRequestURI().getPath().substring(6)
                .replaceFirst("^/SD/", "/")), true));
        if (is8629) {
            contexts.put("/cammenu.xml", ex -> send(ex, 200, "text/xml", cammenu().getBytes(StandardCharsets.UTF_8)));
        }
        contexts.forEach((path, handler) -> http.createContext(path, guard(handler)));
        return () -> contexts.keySet().forEach(http::removeContext);
    }

    private void seed() throws IOException {
        Calendar t = Calendar.getInstance();
        t.set(2024, Calendar.MAY, 20, 8, 30, 0);
        video("Normal", "F", t, true);
        video("Normal", "R", t, false);
        t.add(Calendar.MINUTE, 1);
        video("Normal", "F", t, false);
        t.add(Calendar.MINUTE, 1);
        video("Event", "F", t, true);
        t.add(Calendar.MINUTE, 1);
        SampleCard.photo(new File(card, "Photo/F/" + name(t.getTime(), "F", "JPG")), Color.ORANGE);
    }

    /** A 10 s clip; with a GPS track the MStart also writes the .NMEA sidecar the app downloads beside it. */
    private void video(String folder, String lens, Calendar start, boolean track) throws IOException {
        File file = new File(card, folder + "/" + lens + "/" + name(start.getTime(), lens, "MOV"));
        SampleCard.video(file, start, 10, track);
        if (track && !is8629) {
            writeNmea(file);
        }
    }

    private static String name(Date time, String lens, String ext) {
        return new SimpleDateFormat("'FILE'yyMMdd-HHmmss", Locale.US).format(time) + lens + "." + ext;
    }

    /** $GPRMC lines from the track embedded in the video (speed in knots, as RMC carries it). */
    private static void writeNmea(File video) throws IOException {
        List<String> lines = new ArrayList<>();
        boolean inTrack = false;
        for (String line : Files.readAllLines(video.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.equals("GPSDATA") || line.equals("GPSEND")) {
                inTrack = line.equals("GPSDATA");
            } else if (inTrack) {
                String[] f = line.split(",");
                String body = String.format(Locale.US, "GPRMC,%02d%02d%02d.00,%s,%s,%s,%s,%s,%.2f,%s,%02d%02d%02d,,,A",
                        i(f[1]), i(f[2]), i(f[3]), f[7], degMin(Double.parseDouble(f[10]), 2), f[8],
                        degMin(Double.parseDouble(f[11]), 3), f[9], Double.parseDouble(f[12]) / 1.852, f[13],
                        i(f[6]), i(f[5]), i(f[4]));
                lines.add(String.format("$%s*%02X", body, body.chars().reduce(0, (x, y) -> x ^ y)));
            }
        }
        Files.write(sidecar(video).toPath(), lines, StandardCharsets.US_ASCII);
    }

    private static int i(String s) {
        return Integer.parseInt(s.trim());
    }

    private static String degMin(double degrees, int width) {
        int d = (int) Math.abs(degrees);
        return String.format(Locale.US, "%0" + width + "d%07.4f", d, (Math.abs(degrees) - d) * 60);
    }

    private static File sidecar(File video) {
        String n = video.getName();
        return new File(video.getParentFile(), n.substring(0, n.lastIndexOf('.') + 1) + "NMEA");
    }

    private synchronized String cgi(Map<String, String> q) {
        String property = q.getOrDefault("property", "");
        String value = q.getOrDefault("value", "");
        switch (q.getOrDefault("action", "")) {
            case "get":
                return get(property);
            case "set":
                return set(property, value);
            case "setcamid":
                boolean known = property.equals("Camera.Preview.Source.1.Camid") && value.matches("front|rear");
                source = known ? value : source;
                return known ? OK : ERR;
            case "dir":
            case "reardir":
                return list(q.get("action").equals("dir") ? "F" : "R", property, q.getOrDefault("format", "all"),
                        Integer.parseInt(q.getOrDefault("count", "10")), Integer.parseInt(q.getOrDefault("from", "0")));
            case "del":
                File file = property.startsWith("$SD$") ? cardFile(property.substring(3).replace('$', '/')) : null;
                if (file == null || !file.isFile() || !file.delete()) {
                    return ERR;
                }
                sidecar(file).delete();
                return OK;
            default:
                return ERR;
        }
    }

    /** "key=value" lines of the state: one property, or all under a prefix ending in "*" ("Camera.Menu.*"). */
    private String get(String property) {
        Map<String, String> all = new LinkedHashMap<>();
        values.forEach((k, v) -> all.put("Camera.Menu." + k, v));
        all.put("Camera.Preview.MJPEG.status.mode", mode);
        all.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        all.put("Camera.Preview.MJPEG.status.stream", streaming ? "ON" : "OFF");
        all.put("Camera.Preview.Source.1.Camid", source);
        if (is8629) {
            all.put("Net.WIFI_AP.CryptoKey", wifiKey);
        }
        StringBuilder text = new StringBuilder();
        all.forEach((k, v) -> {
            if (property.endsWith("*") ? k.startsWith(property.substring(0, property.length() - 1))
                    : k.equalsIgnoreCase(property)) {
                text.append(k).append('=').append(v).append('\n');
            }
        });
        return text.length() == 0 ? ERR : OK + text;
    }

    private String set(String property, String value) {
        switch (property) {
            case "Setting":
            case "Playback":
                if (!value.matches("enter|exit")) {
                    return ERR;
                }
                mode = value.equals("enter") ? property : mode.equals(property) ? "Video" : mode;
                return OK;
            case "StreamStatus":
                // Only the flag changes, and get reads it back. No context here serves a live
                // picture, whereas the camera itself sends preview video while the stream is ON.
                streaming = value.matches("ON|OFF") ? value.equals("ON") : streaming;
                return value.matches("ON|OFF") ? OK : ERR;
            case "Video":
                if (value.equals("recordon") || value.equals("recordoff")) {
                    // Only the flag and its get reply change. Nothing is written to the card while
                    // recording, whereas the camera itself keeps adding loop clips to Normal
                    // during that time.
                    recording = value.equals("recordon");
                    return OK;
                }
                return value.equals("capture") && capture() ? OK : ERR;
        }
        // The camera takes settings only in Setting mode and while not recording (the clients see to both).
        String[] row = menuRow(property);
        if (row == null || !mode.equals("Setting") || recording) {
            return ERR;
        }
        switch (row[0]) {
            case "SD0":
                return value.equals("format") && format() ? OK : ERR;
            case "FactoryReset":
                factoryReset();
                return OK;
            case "TimeSettings":
                Date time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).parse(value, new ParsePosition(0));
                clockOffset = time == null ? clockOffset : time.getTime() - System.currentTimeMillis();
                return time == null ? ERR : OK;
            case "Net.WIFI_AP.CryptoKey":
                boolean fits = value.length() >= 8 && value.length() <= 63;
                wifiKey = fits ? value : wifiKey;
                return fits ? OK : ERR;
            default:
                for (int i = 2; i < row.length; i += 2) {
                    if (row[i].equals(value)) {
                        values.put(row[0], value);
                        return OK;
                    }
                }
                return ERR;
        }
    }

    /** The menu row of a property name, case ignored. */
    private String[] menuRow(String property) {
        return Arrays.stream(menu).filter(row -> row[0].equalsIgnoreCase(property)).findFirst().orElse(null);
    }

    private void factoryReset() {
        values.clear();
        Arrays.stream(menu).filter(row -> !row[1].isEmpty()).forEach(row -> values.put(row[0], row[1]));
        wifiKey = DEFAULT_WIFI_KEY;
    }

    /** A photo from each lens, named by the camera clock. */
    private boolean capture() {
        Date now = new Date(System.currentTimeMillis() + clockOffset);
        while (new File(card, "Photo/F/" + name(now, "F", "JPG")).exists()) {
            now = new Date(now.getTime() + 1000);
        }
        try {
            SampleCard.photo(new File(card, "Photo/F/" + name(now, "F", "JPG")), Color.CYAN);
            SampleCard.photo(new File(card, "Photo/R/" + name(now, "R", "JPG")), Color.MAGENTA);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Empties the card, keeping its folders. */
    private boolean format() {
        try (Stream<Path> files = Files.walk(card.toPath())) {
            return files.filter(Files::isRegularFile).map(f -> f.toFile().delete()).reduce(true, Boolean::logicalAnd);
        } catch (IOException e) {
            return false;
        }
    }

    private String list(String lens, String folder, String format, int count, int from) {
        if (!Arrays.asList(FOLDERS).contains(folder)) {
            return ERR;
        }
        File[] found = new File(card, folder + "/" + lens).listFiles(f -> f.isFile()
                && !f.getName().toUpperCase(Locale.US).endsWith(".NMEA")
                && (!format.equals("JPEG") || f.getName().toUpperCase(Locale.US).endsWith(".JPG")));
        List<File> files = new ArrayList<>(Arrays.asList(found == null ? new File[0] : found));
        files.sort((a, b) -> b.getName().compareTo(a.getName()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        List<File> page = files.subList(Math.min(from, files.size()), Math.min(from + count, files.size()));
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (File f : page) {
            String n = f.getName();
            xml.append("<file>\n<name>/SD/").append(folder).append('/').append(lens).append('/').append(n)
                    .append("</name>\n<format>").append(n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.US))
                    .append("</format>\n<size>").append(f.length()).append("</size>\n<attr>RW</attr>\n<time>")
                    .append(shown.format(fileTime(f))).append("</time>\n</file>\n");
        }
        return xml.append("<amount>").append(page.size()).append("</amount>\n</DCIM>\n").toString();
    }

    private static Date fileTime(File f) {
        Date named = new SimpleDateFormat("'FILE'yyMMdd-HHmmss", Locale.US).parse(f.getName(), new ParsePosition(0));
        return named != null ? named : new Date(f.lastModified());
    }

    private String cammenu() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (String[] row : menu) {
            xml.append("<menu id=\"").append(row[0]).append("\">");
            for (int i = 2; i + 1 < row.length; i += 2) {
                xml.append("\n<item id=\"").append(row[i]).append("\">").append(row[i + 1]).append("</item>");
            }
            xml.append("</menu>\n");
        }
        return xml.append("</camera>\n").toString();
    }

    private static String[] timeZones() {
        List<String> row = new ArrayList<>(Arrays.asList("TimeZone", "8"));
        for (int h = -12; h <= 12; h++) {
            row.add(String.valueOf(h));
            row.add(String.format(Locale.US, "GMT%s%02d:00", h < 0 ? "-" : "+", Math.abs(h)));
        }
        return row.toArray(new String[0]);
    }

    /** The card file for a path below the card ("/Normal/F/x.MOV"), or null for paths leaving it. */
    private File cardFile(String path) {
        return path.contains("..") ? null : new File(card, path);
    }

    /** Serves a card file (exact Content-Length), or for a thumbnail a JPEG of it. */
    private void file(HttpExchange ex, File f, boolean thumb) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String n = f.getName().toUpperCase(Locale.US);
        boolean jpeg = n.endsWith(".JPG");
        byte[] data = thumb && !jpeg ? SampleCard.jpeg(new Color(n.hashCode() & 0xFFFFFF))
                : Files.readAllBytes(f.toPath());
        send(ex, 200, thumb || jpeg ? "image/jpeg" : n.endsWith(".NMEA") ? "text/plain" : "video/quicktime", data);
    }

    // ---- small HTTP helpers, shared with QzCamera ----

    /** The query's pairs; values come unencoded or %XX-encoded from the clients, so only %XX is decoded ('+' stays). */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(key, URLDecoder.decode((eq < 0 ? "" : pair.substring(eq + 1)).replace("+", "%2B"), "UTF-8"));
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getRequestBody().close();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Any failure inside a handler becomes a 500 reply instead of a dropped connection. */
    static HttpHandler guard(HttpHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
    }
}
