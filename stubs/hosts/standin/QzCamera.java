/*
 * Stand-in for the QZ Wi-Fi dash camera (see StandIn): the app's client (QZDv, QZPreviewKeepLive) needs a
 * camera on the other end, and no real device is on these machines. It is not the camera: it answers the JSON
 * API on port 8082 (/api/getdeviceinfo/, /api/setdeviceinfo/, ?custom=1&cmd=N[&par=|&str=]) from its own state
 * (recording, SD card, the two AHD cameras, menu values, camera clock), serves the files of its card folder
 * (/camera, /event, /photo; thumbnails <name>_ths.jpg) and keeps the event socket on port 9999 (answers the
 * {"cmd_id":"4016"} heartbeat, pushes {"event":N,"status":S}). Replies carry "Value":0 on success, -1 on refusal.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QzCamera {
    public static final int EVENT_RECORD = 5001;
    public static final int EVENT_SD_CARD = 5002;
    /** Sub AHD camera (cmd 2007, channel ch12): the app leaves ch12 when it is lost unless already elsewhere. */
    public static final int EVENT_SUB_CAMERA = 5003;
    /** Main AHD camera (cmd 2006, channel ch13). */
    public static final int EVENT_MAIN_CAMERA = 5004;
    private static final String[] FOLDERS = {"camera", "event", "photo"};
    /** Menu: Cmd, Name, default Index ("" = an action, not a value), then the option labels (Index = position). */
    private static final String[][] MENU = {
            {"900", "Video Resolution", "0", "1080P", "720P"},
            {"901", "Loop Recording", "1", "1 min", "3 min", "5 min"},
            {"903", "Motion Detection", "0", "Off", "On"},
            {"910", "Record Audio", "1", "Off", "On"},
            {"911", "G-Sensor", "2", "Off", "Low", "Middle", "High"},
            {"917", "Date Stamp", "1", "Off", "On"},
            {"926", "Language", "0", "English", "Chinese"},
            {"3010", "Format SD Card", "", "Cancel", "Format"}};
    private static final String OK = "{\"Value\":0}";
    private static final String FAIL = "{\"Value\":-1}";

    private final File card;
    private final Map<String, Integer> values = new LinkedHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket events;
    private boolean recording = true;
    private boolean sdCard = true;
    private int mainCamera = 1;
    private int subCamera = 1;
    private long clockOffset = 0;

    public QzCamera(File card) {
        this.card = card;
        for (String[] row : MENU) {
            if (!row[2].isEmpty()) {
                values.put(row[0], Integer.valueOf(row[2]));
            }
        }
    }

    /** Lays out and (when empty) seeds the card, serves HTTP 8082 and the events on 9999; the Runnable stops both. */
    public Runnable start() throws IOException {
        for (String folder : FOLDERS) {
            new File(card, folder).mkdirs();
        }
        if (list().isEmpty()) {
            Calendar t = Calendar.getInstance();
            t.set(2024, Calendar.MAY, 20, 8, 30, 0);
            SampleCard.video(new File(card, "camera/" + name(t.getTime(), "mp4")), t, 10, true);
            t.add(Calendar.MINUTE, 1);
            SampleCard.video(new File(card, "camera/" + name(t.getTime(), "mp4")), t, 10, false);
            t.add(Calendar.MINUTE, 1);
            SampleCard.video(new File(card, "event/" + name(t.getTime(), "mp4")), t, 10, true);
            t.add(Calendar.MINUTE, 1);
            SampleCard.photo(new File(card, "photo/" + name(t.getTime(), "jpg")), Color.ORANGE);
        }
        HttpServer http = StandIn.http(8082);
        String[] paths = {"/api/getdeviceinfo/", "/api/setdeviceinfo/", "/"};
        http.createContext(paths[0], MStartCamera.guard(ex -> json(ex, api(MStartCamera.query(ex)))));
        http.createContext(paths[1], MStartCamera.guard(ex -> json(ex, api(MStartCamera.query(ex)))));
        http.createContext(paths[2], MStartCamera.guard(ex -> {
            byte[] data = file(ex.getRequestURI().getPath());
            String type = ex.getRequestURI().getPath().endsWith(".jpg") ? "image/jpeg" : "video/mp4";
            MStartCamera.send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
        }));
        events = new ServerSocket();
        events.setReuseAddress(true);
        events.bind(new InetSocketAddress(StandIn.HOST, 9999));
        thread(this::accept);
        return () -> {
            for (String path : paths) {
                http.removeContext(path);
            }
            close(events);
            clients.forEach(QzCamera::close);
        };
    }

    // ---- what the camera itself does; each pushes the event the app listens for ----

    public synchronized void setRecording(boolean on) {
        if (recording != on) {
            recording = on;
            event(EVENT_RECORD, on ? 1 : 0);
        }
    }

    /** Card taken out (recording stops) or put back. */
    public synchronized void setSdCard(boolean inserted) {
        sdCard = inserted;
        if (!inserted) {
            setRecording(false);
        }
        event(EVENT_SD_CARD, inserted ? 1 : 0);
    }

    /** An AHD camera (main: cmd 2006 / ch13, else sub: cmd 2007 / ch12) lost or back. */
    public synchronized void setAhdCamera(boolean main, boolean connected) {
        if (main) {
            mainCamera = connected ? 1 : 0;
        } else {
            subCamera = connected ? 1 : 0;
        }
        event(main ? EVENT_MAIN_CAMERA : EVENT_SUB_CAMERA, connected ? 1 : 0);
    }

    /** Sends one event message to every connected app. */
    public void event(int event, int status) {
        for (Socket s : clients) {
            write(s, "{\"event\":" + event + ",\"status\":" + status + "}");
        }
    }

    private synchronized String api(Map<String, String> q) throws IOException {
        String cmd = q.getOrDefault("cmd", "");
        String par = q.containsKey("par") ? q.get("par") : q.getOrDefault("str", "");
        switch (cmd) {
            case "2002": {
                StringBuilder info = new StringBuilder();
                values.forEach((k, v) -> info.append(info.length() == 0 ? "" : ",")
                        .append("{\"cmd\":").append(k).append(",\"status\":").append(v).append('}'));
                return "{\"Value\":0,\"info\":[" + info + "]}";
            }
            case "2005":
                return "{\"Value\":0,\"RecodStatus\":" + (recording ? 1 : 0) + "}";
            case "2006":
                return "{\"Value\":0,\"AHDStatus\":" + mainCamera + "}";
            case "2007":
                return "{\"Value\":0,\"AHDStatus\":" + subCamera + "}";
            case "3015":
                return "{\"Value\":" + (sdCard ? 0 : -1) + ",\"List\":["
                        + (sdCard ? String.join(",", list()) : "") + "]}";
            case "3031":
                return menu();
            case "1100":
                if (!par.matches("[01]") || (par.equals("1") && !sdCard)) {
                    return FAIL;
                }
                setRecording(par.equals("1"));
                return OK;
            case "1101":
                return capture() ? OK : FAIL;
            case "3005":
                return setClock("yyyy-MM-dd", par) ? OK : FAIL;
            case "3006":
                return setClock("HH:mm:ss", par) ? OK : FAIL;
            case "4003": {
                File f = q.getOrDefault("str", "").contains("..") ? null : new File(card, q.getOrDefault("str", ""));
                return sdCard && f != null && f.isFile() && f.delete() ? OK : FAIL;
            }
            case "4016":
                return OK;
            default:
                return setMenu(cmd, par);
        }
    }

    /** A menu value; the camera takes none while recording (the app stops recording first). */
    private String setMenu(String cmd, String par) {
        for (String[] row : MENU) {
            if (row[0].equals(cmd) && !recording && par.matches("\\d+") && Integer.parseInt(par) < row.length - 3) {
                if (row[2].isEmpty()) {
                    return !par.equals("1") || (sdCard && format()) ? OK : FAIL;
                }
                values.put(cmd, Integer.valueOf(par));
                return OK;
            }
        }
        return FAIL;
    }

    private String menu() {
        StringBuilder json = new StringBuilder("{\"Value\":0,\"Menu\":[");
        for (String[] row : MENU) {
            json.append(row == MENU[0] ? "" : ",").append("{\"Name\":").append(quote(row[1])).append(",\"Cmd\":")
                    .append(row[0]).append(",\"MenuList\":[");
            for (int i = 3; i < row.length; i++) {
                json.append(i == 3 ? "" : ",").append("{\"Id\":").append(quote(row[i])).append(",\"Index\":\"")
                        .append(i - 3).append("\"}");
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    /** The card's files, newest first, as the 3015 list entries. */
    private List<String> list() {
        List<File> files = new ArrayList<>();
        for (String folder : FOLDERS) {
            File[] found = new File(card, folder).listFiles(File::isFile);
            for (File f : found == null ? new File[0] : found) {
                files.add(f);
            }
        }
        files.sort((a, b) -> Long.compare(time(b).getTime(), time(a).getTime()));
        List<String> entries = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        for (File f : files) {
            entries.add("{\"name\":" + quote(f.getName()) + ",\"fpath\":" + quote("/" + f.getParentFile().getName()
                    + "/" + f.getName()) + ",\"size\":" + f.length() + ",\"time\":\"" + format.format(time(f)) + "\"}");
        }
        return entries;
    }

    private static Date time(File f) {
        Date named = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(f.getName(), new ParsePosition(0));
        return named != null ? named : new Date(f.lastModified());
    }

    private static String name(Date time, String ext) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(time) + "_F." + ext;
    }

    private boolean capture() {
        if (!sdCard) {
            return false;
        }
        Date now = new Date(System.currentTimeMillis() + clockOffset);
        while (new File(card, "photo/" + name(now, "jpg")).exists()) {
            now = new Date(now.getTime() + 1000);
        }
        try {
            SampleCard.photo(new File(card, "photo/" + name(now, "jpg")), Color.CYAN);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean format() {
        boolean ok = true;
        for (String folder : FOLDERS) {
            File[] files = new File(card, folder).listFiles();
            for (File f : files == null ? new File[0] : files) {
                ok &= f.delete();
            }
        }
        return ok;
    }

    /** 3005 sets the date (yyyy-MM-dd), 3006 the time of day (HH:mm:ss) of the camera clock. */
    private boolean setClock(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        Calendar parsed = Calendar.getInstance();
        try {
            parsed.setTime(format.parse(text));
        } catch (ParseException e) {
            return false;
        }
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        int[] fields = pattern.startsWith("yyyy") ? new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH}
                : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int field : fields) {
            clock.set(field, parsed.get(field));
        }
        clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
        return true;
    }

    /** A card file, or the JPEG thumbnail "<base>_ths.jpg" of the card file "<base>.<ext>"; null when none. */
    private synchronized byte[] file(String path) throws IOException {
        File f = new File(card, path);
        if (!sdCard || path.contains("..")) {
            return null;
        }
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        if (!path.endsWith("_ths.jpg")) {
            return null;
        }
        String base = f.getName().substring(0, f.getName().length() - "_ths.jpg".length()) + ".";
        File[] of = f.getParentFile().listFiles(o -> o.isFile() && o.getName().startsWith(base));
        if (of == null || of.length == 0) {
            return null;
        }
        return of[0].getName().endsWith(".jpg") ? Files.readAllBytes(of[0].toPath())
                : SampleCard.jpeg(new Color(of[0].getName().hashCode() & 0xFFFFFF));
    }

    private void accept() {
        while (!events.isClosed()) {
            try {
                Socket s = events.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                thread(() -> listen(s));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Every read holding the heartbeat command gets its reply (no "event" in it, so the app skips it). */
    private void listen(Socket s) {
        try (InputStream in = s.getInputStream()) {
            byte[] buffer = new byte[500];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (new String(buffer, 0, n, StandardCharsets.UTF_8).contains("4016")) {
                    write(s, "{\"cmd_id\":\"4016\",\"Value\":0}");
                }
            }
        } catch (IOException closed) {
            // the app went away
        } finally {
            clients.remove(s);
            close(s);
        }
    }

    /** The app takes each read as one message, so messages go out one at a time with a pause between. */
    private static void write(Socket s, String message) {
        synchronized (s) {
            try {
                s.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
                Thread.sleep(100);
            } catch (IOException | InterruptedException e) {
                close(s);
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "qz-camera");
        t.setDaemon(true);
        t.start();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(com.sun.net.httpserver.HttpExchange ex, String body) throws IOException {
        MStartCamera.send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
