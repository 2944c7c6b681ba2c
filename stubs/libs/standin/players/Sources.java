/*
 * Part of the player stand-ins (tv.danmaku.ijk.media.player and org.videolan.libvlc, see their files): how both
 * open the source they are given, since neither decodes anything.
 */
package standin.players;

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

public final class Sources {
    private static final Pattern LENGTH = Pattern.compile("sample video (\\d+)s");

    private Sources() {
    }

    /**
     * Opens the source: a local file must exist (its length in ms comes from the placeholder's "sample video <n>s"
     * header, else 0); a network URL is live (0) and is opened by a TCP connection to its host and port (1 s
     * timeout). -1 when it cannot be opened.
     */
    public static long open(String source) {
        if (source == null) return -1;
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (source.startsWith("/") || scheme == null || "file".equals(scheme)) {
            File file = new File(source.startsWith("/") || scheme == null ? source : uri.getPath());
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
