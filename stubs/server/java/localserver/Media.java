/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * Files the server makes itself instead of shipping them: solid-colour PNG pictures (article images, covers,
 * banners, avatars, icons), an empty but well-formed MP4 for the video list, and the upgrade package.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private Media() {
    }

    /** A w×h PNG of one colour (RGB), with a darker frame so pictures of one colour can still be told apart. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int frame = darker(rgb);
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean edge = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
                    int c = edge ? frame : rgb;
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.writeByte(8);  // bit depth
            hd.writeByte(2);  // colour type RGB
            hd.writeByte(0);
            hd.writeByte(0);
            hd.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A colour picked from a name, so the same picture name always gives the same picture. */
    static int colorFor(String name) {
        int h = name.hashCode();
        int r = 80 + Math.abs(h % 150);
        int g = 80 + Math.abs((h / 151) % 150);
        int b = 80 + Math.abs((h / 22801) % 150);
        return (r << 16) | (g << 8) | b;
    }

    private static int darker(int rgb) {
        int r = ((rgb >> 16) & 0xff) * 3 / 5;
        int g = ((rgb >> 8) & 0xff) * 3 / 5;
        int b = (rgb & 0xff) * 3 / 5;
        return (r << 16) | (g << 8) | b;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A well-formed MP4 with no tracks (ftyp + moov/mvhd): a player opens it and finds nothing to play. */
    static byte[] emptyMp4() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isommp41");
            d.writeInt(8 + 108);
            d.writeBytes("moov");
            d.writeInt(108);
            d.writeBytes("mvhd");
            d.writeInt(0);           // version + flags
            d.writeInt(0);           // creation time
            d.writeInt(0);           // modification time
            d.writeInt(1000);        // time scale
            d.writeInt(0);           // duration
            d.writeInt(0x00010000);  // rate 1.0
            d.writeShort(0x0100);    // volume 1.0
            d.write(new byte[10]);   // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                d.writeInt(m);
            }
            d.write(new byte[24]);   // pre-defined
            d.writeInt(1);           // next track id
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The upgrade package the server offers: a zip naming the version it stands for. */
    static byte[] upgradePackage(String versionName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("META-INF/LOCALSERVER.txt"));
                z.write(("local server upgrade package, version " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
