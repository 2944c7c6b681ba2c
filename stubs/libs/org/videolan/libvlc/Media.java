/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the served library's native player cannot load on the
 * JVM. Written from the app's callers (CamControlFragment.java, mstart/SStreamPlayer.java): the source a
 * MediaPlayer plays, and the player states MediaPlayer.getPlayerState() reports (Playing is 3).
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Media {
    public static class State {
        static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    private static final Pattern LENGTH = Pattern.compile("sample video (\\d+)s");
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Caching and codec options change nothing here: nothing is buffered or decoded. */
    public void addOption(String option) {
    }

    /** The player keeps what it needs; nothing native to free. */
    public void release() {
    }

    /**
     * Opens the source: a local file must exist (its length in ms comes from the placeholder's
     * "sample video <n>s" header, else 0); a network URL is live (0) and is opened by a TCP connection to
     * its host and port (1 s timeout). -1 when it cannot be opened.
     */
    long open() {
        String scheme = uri.getScheme();
        String source = uri.toString();
        if (source.startsWith("/") || scheme == null || "file".equals(scheme)) {
            File file = new File(source.startsWith("/") ? source : uri.getPath());
            if (!file.isFile()) return -1;
            byte[] head = new byte[256];
            int n;
            try (InputStream in = new FileInputStream(file)) {
                n = Math.max(0, in.read(head));
            } catch (IOException e) {
                return -1;
            }
            Matcher m = LENGTH.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
            return m.find() ? Long.parseLong(m.group(1)) * 1000 : 0;
        }
        int port = uri.getPort() != -1 ? uri.getPort() : "rtsp".equals(scheme) ? 554 : "https".equals(scheme) ? 443 : 80;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), 1000);
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }
}
