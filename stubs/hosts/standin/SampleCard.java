/*
 * Part of the host stand-ins (see StandIn): writes the sample files a stand-in camera's card holds.
 * A "video" is a few placeholder bytes (the player stand-ins decode nothing), optionally followed by the
 * embedded GPS track that GPSParser reads: a line "GPSDATA", one record per second in GpsInfo's field order
 * (id,hour,minute,second,yy,month,day,status,N|S,E|W,latitude,longitude,speed km/h,angle; decimal degrees),
 * then a line "GPSEND". A photo is a small JPEG.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class SampleCard {
    private SampleCard() {
    }

    /** Writes a placeholder video of `seconds` seconds starting at `start`, with a GPS track when asked. */
    public static void video(File file, Calendar start, int seconds, boolean withTrack) throws IOException {
        file.getParentFile().mkdirs();
        StringBuilder data = new StringBuilder("\0\0\0\u0018ftypmp42 sample video ").append(seconds).append("s\n");
        if (withTrack) {
            data.append("GPSDATA\n");
            Calendar t = (Calendar) start.clone();
            for (int i = 0; i < seconds; i++) {
                data.append(String.format(Locale.US, "%d,%d,%d,%d,%d,%d,%d,A,N,E,%.6f,%.6f,%.1f,%.1f\n", i + 1,
                        t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND),
                        t.get(Calendar.YEAR) % 100, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                        22.543100 + i * 0.0001, 114.057900 + i * 0.0001, 40.0 + i, 45.0));
                t.add(Calendar.SECOND, 1);
            }
            data.append("GPSEND\n");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** A small solid JPEG (thumbnails, snapshots, photos). */
    public static byte[] jpeg(Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static void photo(File file, Color color) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        }
    }
}
