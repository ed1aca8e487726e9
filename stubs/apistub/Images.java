/*
 * Stand-in for the app's backend server: the images it serves (splash, booking QR code, avatar, posters and person photos),
 * drawn pixel by pixel and written as PNG by hand (no image files, no AWT).
 */
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {

    private Images() {
    }

    /** A dark blue-to-purple gradient between two film strips. */
    static byte[] splash(int width, int height) {
        int[] rgb = new int[width * height];
        int strip = Math.max(height / 10, 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c;
                boolean inStrip = y < strip || y >= height - strip;
                if (inStrip) {
                    int hole = strip / 2;
                    boolean isHole = (x % strip) >= hole / 2 && (x % strip) < hole / 2 + hole
                            && (y % strip) >= hole / 2 && (y % strip) < hole / 2 + hole;
                    c = isHole ? 0xe8e0c8 : 0x141414;
                } else {
                    double t = (double) y / height;
                    c = rgb((int) (20 + 100 * t), (int) (30 + 20 * t), (int) (90 + 60 * t));
                }
                rgb[y * width + x] = c;
            }
        }
        return png(width, height, rgb);
    }

    /** A grey head-and-shoulders silhouette. */
    static byte[] avatar() {
        int size = 128;
        int[] rgb = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double head = Math.pow(x - 64, 2) + Math.pow(y - 50, 2);
                double shoulders = Math.pow((x - 64) / 46.0, 2) + Math.pow((y - 128) / 40.0, 2);
                rgb[y * size + x] = head <= 24 * 24 || shoulders <= 1 ? 0x6e7a8c : 0xd2d7e0;
            }
        }
        return png(size, size, rgb);
    }

    /**
     * A poster or person photo (2:3) of the given width: one solid disc on a light ground, grey for the
     * fallback files ("no-..."), else in a hue taken from the file name, so that films and persons differ.
     */
    static byte[] poster(int width, String file) {
        int height = width * 3 / 2;
        int colour = 0x8c8c8c;
        if (!file.startsWith("no-")) {
            float h = Integer.parseInt(ApiStandIn.sha256Hex(file).substring(0, 4), 16) / 65536f * 6;
            int up = (int) (40 + 160 * (h - (int) h));
            int down = 240 - up;
            int[][] sextants = {{200, up, 40}, {down, 200, 40}, {40, 200, up}, {40, down, 200}, {up, 40, 200}, {200, 40, down}};
            int[] c = sextants[(int) h];
            colour = rgb(c[0], c[1], c[2]);
        }
        int[] pixels = new int[width * height];
        double radius = width * 0.4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inDisc = Math.pow(x - width / 2.0, 2) + Math.pow(y - height / 2.0, 2) <= radius * radius;
                pixels[y * width + x] = inDisc ? colour : 0xf0f0f0;
            }
        }
        return png(width, height, pixels);
    }

    /**
     * A QR-style code of the content: finder and timing patterns of a 25 x 25 symbol with the data
     * area filled from SHA-256 of the content (distinct per booking, not a decodable QR code).
     */
    static byte[] qr(String content) {
        // A real 25 x 25 QR symbol (version 2) also has an alignment pattern centred on module
        // (18, 18), format bits next to the finders and Reed-Solomon error correction in its data.
        // This one has none of these, so the hash-filled cells below form a fixed pattern per
        // content that a scanner cannot read.
        int n = 25;
        int scale = 8;
        int quiet = 4;
        boolean[][] dark = new boolean[n][n];
        boolean[][] fixed = new boolean[n][n];
        int[][] finders = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] f : finders) {
            for (int dy = -1; dy <= 7; dy++) {
                for (int dx = -1; dx <= 7; dx++) {
                    int x = f[0] + dx;
                    int y = f[1] + dy;
                    if (x < 0 || y < 0 || x >= n || y >= n) {
                        continue;
                    }
                    int ring = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                    dark[y][x] = ring != 2 && ring != 4;
                    fixed[y][x] = true;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            if (!fixed[6][i]) {
                dark[6][i] = i % 2 == 0;
                fixed[6][i] = true;
            }
            if (!fixed[i][6]) {
                dark[i][6] = i % 2 == 0;
                fixed[i][6] = true;
            }
        }
        String bits = "";
        int cell = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                if (fixed[y][x]) {
                    continue;
                }
                if (cell % 256 == 0) {
                    bits = ApiStandIn.sha256Hex(content + "#" + cell / 256);
                }
                int nibble = Character.digit(bits.charAt((cell % 256) / 4), 16);
                dark[y][x] = ((nibble >> (cell % 4)) & 1) == 1;
                cell++;
            }
        }
        int size = (n + 2 * quiet) * scale;
        int[] rgb = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / scale - quiet;
                int my = y / scale - quiet;
                boolean on = mx >= 0 && my >= 0 && mx < n && my < n && dark[my][mx];
                rgb[y * size + x] = on ? 0x000000 : 0xffffff;
            }
        }
        return png(size, size, rgb);
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /** An 8-bit RGB PNG of the pixels (0xRRGGBB, row by row). */
    static byte[] png(int width, int height, int[] rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            byte[] line = new byte[1 + 3 * width];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = rgb[y * width + x];
                    line[1 + 3 * x] = (byte) (c >> 16);
                    line[2 + 3 * x] = (byte) (c >> 8);
                    line[3 + 3 * x] = (byte) c;
                }
                deflater.write(line);
            }
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
