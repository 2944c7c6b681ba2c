/*
 * Stand-in for the LY dash camera (family "ly": Wi-Fi gateway 192.168.1.254, client camera/DriveRecorder).
 * Why: the app's LY jobs (connect, recording clock, settings, capture, album, download, delete) need that
 * camera, and no camera is present where the app is built, tested or started. This plays one on loopback:
 * HTTP commands GET /?custom=1&cmd=N[&par=V][&str=S] answered in the XML DriveRecorder parses, the card's
 * files served at their own paths (thumbnails with ?custom=1&cmd=4001), and the push socket on port 3333.
 * A firmware image PUT to /<name> (first line "firmware <model> <version>", as OutsideServers makes them) is
 * flashed when the model is this camera's: 3012 then reports its version; any other upload is refused (400).
 * Every reply comes from its own state (versions, mode, recording clock, settings and option lists, Wi-Fi
 * name and password, plate, camera clock, last snapshot) and from the card folder: CARDV/MOVIE (regular
 * videos), CARDV/EMR (emergency videos), CARDV/PHOTO (snapshots). It sends no live video (RTSP :554, MJPEG
 * :8192); the player stand-ins decode nothing.
 */
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class LyCamera {
    public static final int PUSH_PORT = 3333;
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final String[] FOLDERS = {"MOVIE", "EMR", "PHOTO"};
    /** Menu settings (3031): cmd, default index, then the option labels; a setting's value is an index. */
    private static final String[][] MENU = {
            {"2003", "1", "OFF", "1 MIN", "3 MIN", "5 MIN"},
            {"2004", "0", "OFF", "ON"},
            {"2005", "2", "-2.0", "-1.0", "0.0", "+1.0", "+2.0"},
            {"2006", "0", "OFF", "ON"},
            {"2007", "1", "OFF", "ON"},
            {"2008", "1", "OFF", "ON"},
            {"2011", "2", "OFF", "LOW", "MEDIUM", "HIGH"},
            {"3008", "0", "EN", "FR", "ES", "PO", "DE", "IT", "SC", "TC", "RU", "JP"},
            {"3025", "0", "50HZ", "60HZ"}};
    /** Loop lengths in seconds of the 2003 options; the recording clock restarts at each. */
    private static final int[] LOOP_SECONDS = {0, 60, 180, 300};
    /** Movie resolutions (3030): name, size, and the code 3014 reports for 2002 (par of 2002 = index here). */
    private static final String[][] RESOLUTIONS = {{"1080P", "1920*1080", "4"}, {"720P", "1280*720", "12"}};

    /** First line of 3012: the model the app checks. */
    public String version = "CDV.001.001.003";
    /** Second line of 3012 (firmware version); empty: 3012 has one line only. */
    public String firmware = "V1.0.0";
    /** True: both 2019 live-view links are the same (dual-lens camera, MJPEG view, 3028 switching). */
    public boolean dualCam;
    /** Card size in bytes; 3017 reports it minus the files on the card. */
    public long capacity = 32L << 30;

    private final File card;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<Integer, String> saved = new HashMap<>(); // Wi-Fi name 3003, password 3004, plate 3034
    private final Map<Integer, String> staged = new HashMap<>(); // the same, set but not yet saved by 3021
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private int mode = 1; // 0 photo, 1 movie, 2 playback, 3 and 4 time-lapse
    private long recordingSince = -1; // host time in ms when recording started, -1 idle
    private long clockOffset; // camera clock minus host clock, ms
    private volatile byte[] snapshot;
    private int shots;

    public LyCamera(File card) {
        this.card = card;
        defaults();
    }

    /** Seeds an empty card, serves HTTP on port 80 ("/") and the push socket; the Runnable stops them. */
    public Runnable start() {
        try {
            seed();
            HttpServer http = StandIn.http(80);
            ServerSocket push = new ServerSocket();
            push.setReuseAddress(true);
            push.bind(new InetSocketAddress(StandIn.HOST, PUSH_PORT));
            HttpContext context = http.createContext("/", this::handle);
            ScheduledExecutorService ticker = Executors.newScheduledThreadPool(2, r -> {
                Thread t = new Thread(r, "ly-push");
                t.setDaemon(true);
                return t;
            });
            ticker.execute(() -> {
                while (!push.isClosed()) {
                    try {
                        clients.add(push.accept());
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            });
            ticker.scheduleAtFixedRate(() -> {
                int seconds = recordSeconds();
                if (seconds > 0) {
                    push(2020, seconds);
                }
            }, 1, 1, TimeUnit.SECONDS);
            return () -> {
                ticker.shutdownNow();
                close(push);
                for (Socket s : clients) {
                    close(s);
                }
                clients.clear();
                http.removeContext(context);
            };
        } catch (IOException e) {
            throw new IllegalStateException("LY camera cannot start", e);
        }
    }

    /** Tells every connected client that the SD card failed (3020, Status -7). */
    public void pushSdError() {
        push(3020, -7);
    }

    /** Seconds of the current loop segment while recording (1 .. loop length), 0 when idle. */
    public synchronized int recordSeconds() {
        if (recordingSince < 0) {
            return 0;
        }
        long elapsed = (System.currentTimeMillis() - recordingSince) / 1000;
        int loop = LOOP_SECONDS[Math.min(Math.max(number(settings.get("2003")), 0), LOOP_SECONDS.length - 1)];
        return (int) (loop > 0 ? elapsed % loop : elapsed) + 1;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    /** The saved Wi-Fi name (3003), Wi-Fi password (3004) or plate (3034). */
    public synchronized String saved(int cmd) {
        return saved.get(cmd);
    }

    /** The camera's clock, "yyyy-MM-dd HH:mm:ss"; 3005 sets its date, 3006 its time. */
    public synchronized String clock() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().set("Connection", "close");
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String cmd = query.get("cmd");
            if ("PUT".equals(ex.getRequestMethod())) {
                reply(ex, flash(ex.getRequestBody()) ? 200 : 400, "text/plain", new byte[0]);
            } else if (!"/".equals(path)) {
                File file = new File(card, path);
                if (!file.isFile()) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else if ("4001".equals(cmd)) {
                    reply(ex, 200, "image/jpeg", SampleCard.jpeg(new Color(path.hashCode() & 0xffffff)));
                } else {
                    ex.getResponseHeaders().set("Content-Type", "video/mp4");
                    ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                    Files.copy(file.toPath(), ex.getResponseBody());
                }
            } else if ("2018".equals(cmd)) {
                byte[] shot = snapshot;
                reply(ex, shot == null ? 404 : 200, "image/jpeg", shot == null ? new byte[0] : shot);
            } else if (cmd != null) {
                reply(ex, 200, "text/xml", command(number(cmd), query.get("par"), query.get("str"))
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String command(int cmd, String par, String str) throws IOException {
        switch (cmd) {
            case 3012:
                return reply(cmd, 0, "<String>" + esc(version) + "</String>\n" // each at a line start
                        + (firmware == null || firmware.isEmpty() ? "" : "<String>" + esc(firmware) + "</String>\n"));
            case 2019:
                String movie = dualCam ? "http://" + StandIn.HOST + ":8192" : "rtsp://" + StandIn.HOST + ":554/xxx.mp4";
                return reply(cmd, 0, "<MovieLiveViewLink>" + movie + "</MovieLiveViewLink>\n<PhotoLiveViewLink>http://"
                        + StandIn.HOST + ":8192</PhotoLiveViewLink>\n");
            case 3016:
                return reply(cmd, mode, "");
            case 3001:
                int next = number(par);
                if (next < 0 || next > 4) {
                    return reply(cmd, -1, "");
                }
                if ((mode = next) != 1) {
                    recordingSince = -1; // only movie mode records
                }
                return reply(cmd, 0, "");
            case 2016:
                return reply(cmd, 0, "<Value>" + recordSeconds() + "</Value>\n");
            case 2001:
                if (!"1".equals(par)) {
                    recordingSince = -1;
                } else if (recordingSince < 0) {
                    recordingSince = System.currentTimeMillis();
                }
                return reply(cmd, 0, "");
            case 3014:
                StringBuilder values = new StringBuilder(XML + "<Function>\n");
                settings.forEach((k, v) -> values.append("<Cmd>").append(k).append("</Cmd>\n<Status>").append(esc(v))
                        .append("</Status>\n"));
                return values.append("</Function>\n").toString();
            case 3031:
                StringBuilder lists = new StringBuilder(XML + "<LIST>\n");
                for (String[] m : MENU) {
                    lists.append("<Item>\n<Cmd>").append(m[0]).append("</Cmd>\n");
                    for (int i = 2; i < m.length; i++) {
                        lists.append("<Id>").append(m[i]).append("</Id>\n");
                    }
                    lists.append("</Item>\n");
                }
                String plate = saved.get(3034);
                lists.append("<Item>\n<Cmd>3034</Cmd>\n<Id>").append(plate.isEmpty() ? "NONE" : esc(plate))
                        .append("</Id>\n</Item>\n");
                return lists.append("</LIST>\n").toString();
            case 3030:
                StringBuilder sizes = new StringBuilder(XML + "<LIST>\n");
                for (String[] r : RESOLUTIONS) {
                    sizes.append("<Item>\n<Name>").append(r[0]).append("</Name>\n<Size>").append(r[1])
                            .append("</Size>\n<Index>").append(r[2]).append("</Index>\n</Item>\n");
                }
                return sizes.append("</LIST>\n").toString();
            case 3017:
                return reply(cmd, 0, "<Value>" + Math.max(0, capacity - used(card)) + "</Value>\n");
            case 3015:
                return mediaList();
            case 2017:
                snapshot = SampleCard.jpeg(Color.getHSBColor(++shots * 0.17f, 0.6f, 0.9f));
                File photo = new File(card, "CARDV/PHOTO/" + fileName(now()) + String.format("_%03d.JPG", shots));
                photo.getParentFile().mkdirs();
                Files.write(photo.toPath(), snapshot);
                photo.setLastModified(now());
                return reply(cmd, 0, "");
            case 3003:
            case 3004:
            case 3034:
                if (str == null || str.isEmpty()) {
                    return reply(cmd, -1, "");
                }
                staged.put(cmd, str);
                return reply(cmd, 0, "");
            case 3021:
                saved.putAll(staged);
                staged.clear();
                return reply(cmd, 0, "");
            case 3005:
            case 3006:
                return reply(cmd, setClock(cmd == 3005, str) ? 0 : -1, "");
            case 3010:
                for (String folder : FOLDERS) {
                    for (File f : files(new File(card, "CARDV/" + folder))) {
                        f.delete();
                    }
                }
                return reply(cmd, 0, "");
            case 3011:
                defaults();
                return reply(cmd, 0, "");
            case 4003:
                File target = new File(card, (str == null ? "" : str).replace("A:", "").replace('\\', '/'));
                return reply(cmd, target.isFile() && target.delete() ? 0 : -1, "");
            default:
                return reply(cmd, par == null || cmd < 0 ? -256 : set(String.valueOf(cmd), par), "");
        }
    }

    /** Reads an uploaded image; one for this model becomes the camera's firmware (its version in 3012). */
    private synchronized boolean flash(InputStream body) throws IOException {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = body.read(buf)) > 0; ) {
            image.write(buf, 0, n);
        }
        String[] head = new String(image.toByteArray(), 0, Math.min(image.size(), 200), StandardCharsets.UTF_8)
                .split("\n", 2)[0].split(" ");
        if (head.length != 3 || !head[0].equals("firmware") || !head[1].equals(version)) {
            return false;
        }
        firmware = head[2];
        return true;
    }

    /** A row setting: the value is an option index (2002: a resolution index, kept as its code). */
    private int set(String cmd, String par) {
        int index = number(par);
        int options = "2002".equals(cmd) ? RESOLUTIONS.length : -1; // -1: any value
        for (String[] m : MENU) {
            options = m[0].equals(cmd) ? m.length - 2 : options;
        }
        if (options >= 0 && (index < 0 || index >= options)) {
            return -1;
        }
        settings.put(cmd, "2002".equals(cmd) ? RESOLUTIONS[index][2] : par);
        return 0;
    }

    private String mediaList() {
        StringBuilder list = new StringBuilder(XML + "<LIST>\n");
        int count = 0;
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        SimpleDateFormat code = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); // the album groups by its first 8 digits
        for (String folder : FOLDERS) {
            for (File f : files(new File(card, "CARDV/" + folder))) {
                if (!f.isFile()) {
                    continue;
                }
                count++;
                list.append("<ALLFile><File>\n<NAME>").append(esc(f.getName())).append("</NAME>\n<FPATH>A:\\CARDV\\")
                        .append(folder).append('\\').append(esc(f.getName())).append("</FPATH>\n<SIZE>")
                        .append(f.length()).append("</SIZE>\n<TIMECODE>").append(code.format(new Date(f.lastModified()))).append("</TIMECODE>\n<TIME>")
                        .append(time.format(new Date(f.lastModified()))).append("</TIME>\n</File>\n</ALLFile>\n");
            }
        }
        return count == 0 ? "" : list.append("</LIST>\n").toString(); // an empty card: an empty reply
    }

    private boolean setClock(boolean date, String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        String now = format.format(new Date(now()));
        try {
            Date next = format.parse(date ? str + now.substring(10) : now.substring(0, 11) + str);
            clockOffset = next.getTime() - System.currentTimeMillis();
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    private void defaults() {
        settings.clear();
        settings.put("2002", RESOLUTIONS[0][2]);
        for (String[] m : MENU) {
            settings.put(m[0], m[1]);
        }
        settings.put("3034", "0");
        settings.put("3028", "0"); // dual-lens view, 0..3
        saved.put(3003, "LY-CarDV");
        saved.put(3004, "12345678");
        saved.put(3034, "");
        staged.clear();
    }

    /** An empty card gets two regular videos (with and without a GPS track) and one emergency video. */
    private void seed() throws IOException {
        if (used(card) > 0) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -30);
        video("MOVIE", start, 60, true);
        start.add(Calendar.MINUTE, 10);
        video("MOVIE", start, 60, false);
        start.add(Calendar.MINUTE, 10);
        video("EMR", start, 30, true);
    }

    private void video(String folder, Calendar start, int seconds, boolean track) throws IOException {
        File file = new File(card, "CARDV/" + folder + "/" + fileName(start.getTimeInMillis()) + ".MP4");
        SampleCard.video(file, start, seconds, track);
        file.setLastModified(start.getTimeInMillis());
    }

    private void push(int cmd, int status) {
        byte[] message = reply(cmd, status, "").getBytes(StandardCharsets.UTF_8);
        for (Socket s : clients) {
            try {
                synchronized (s) {
                    s.getOutputStream().write(message); // one whole message per write
                }
            } catch (IOException e) {
                clients.remove(s);
                close(s);
            }
        }
    }

    private static String reply(int cmd, int status, String extra) {
        return XML + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra + "</Function>\n";
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a stray '%': keep the raw text
            }
            query.put(eq < 0 ? pair : pair.substring(0, eq), value);
        }
        return query;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String fileName(long time) {
        return new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date(time));
    }

    private static long used(File dir) {
        long total = 0;
        for (File f : files(dir)) {
            total += f.isDirectory() ? used(f) : f.length();
        }
        return total;
    }

    /** The entries of a folder in name order (none if it is missing). */
    private static File[] files(File dir) {
        File[] files = dir.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
