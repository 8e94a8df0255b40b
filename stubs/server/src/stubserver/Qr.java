// Local replacement for the app's backend (a stand-in, not the real service): draws the QR code
// image of an order ("orderId,refId", which the merchant screen scans). Byte mode, error
// correction level L, versions 1-5, mask 0.
package stubserver;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

class Qr {

    private static final int[] DATA_CODEWORDS = {0, 19, 34, 55, 80, 108};
    private static final int[] EC_CODEWORDS = {0, 7, 10, 15, 20, 26};

    private final int size;
    private final boolean[][] dark, fixed;

    private Qr(int version) {
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        fixed = new boolean[size][size];
    }

    /** A PNG of the QR code for text, 8 pixels a module with a 4-module quiet zone. */
    static byte[] png(String text) {
        boolean[][] m = encode(text.getBytes(StandardCharsets.UTF_8));
        int scale = 8, n = m.length, px = (n + 8) * scale;
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                int my = y / scale - 4, mx = x / scale - 4;
                boolean on = my >= 0 && mx >= 0 && my < n && mx < n && m[my][mx];
                img.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
            }
        }
        return Store.png(img);
    }

    static boolean[][] encode(byte[] data) {
        // The loop picks the smallest of versions 1 to 5 that holds the bytes plus the 2 bytes of
        // mode and length header. Past 106 bytes it throws, where the QR standard would move on to
        // larger versions.
        int v = 1;
        while (v <= 5 && data.length + 2 > DATA_CODEWORDS[v]) v++;
        if (v > 5) throw new IllegalArgumentException("text too long for a QR code here");
        byte[] words = new byte[DATA_CODEWORDS[v] + EC_CODEWORDS[v]];
        int bit = 0;
        bit = put(words, bit, 4, 4);
        bit = put(words, bit, data.length, 8);
        for (byte b : data) bit = put(words, bit, b & 0xFF, 8);
        bit = Math.min(bit + 4, DATA_CODEWORDS[v] * 8);
        bit = (bit + 7) / 8 * 8;
        for (int pad = 0xEC; bit < DATA_CODEWORDS[v] * 8; pad ^= 0xEC ^ 0x11) bit = put(words, bit, pad, 8);
        byte[] ec = remainder(words, DATA_CODEWORDS[v], EC_CODEWORDS[v]);
        System.arraycopy(ec, 0, words, DATA_CODEWORDS[v], ec.length);
        Qr q = new Qr(v);
        q.functionPatterns(v);
        q.placeData(words);
        return q.dark;
    }

    private static int put(byte[] out, int bit, int value, int len) {
        for (int i = len - 1; i >= 0; i--, bit++) {
            if (((value >>> i) & 1) != 0) out[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
        }
        return bit;
    }

    private static int mul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** Reed-Solomon error correction codewords of the first n bytes. */
    private static byte[] remainder(byte[] words, int n, int degree) {
        int[] div = new int[degree];
        div[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                div[j] = mul(div[j], root);
                if (j + 1 < degree) div[j] ^= div[j + 1];
            }
            root = mul(root, 2);
        }
        int[] rem = new int[degree];
        for (int k = 0; k < n; k++) {
            int factor = (words[k] & 0xFF) ^ rem[0];
            System.arraycopy(rem, 1, rem, 0, degree - 1);
            rem[degree - 1] = 0;
            for (int i = 0; i < degree; i++) rem[i] ^= mul(div[i], factor);
        }
        byte[] out = new byte[degree];
        for (int i = 0; i < degree; i++) out[i] = (byte) rem[i];
        return out;
    }

    private void set(int x, int y, boolean on) {
        dark[y][x] = on;
        fixed[y][x] = true;
    }

    private void functionPatterns(int v) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] f : finders) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int x = f[0] + dx, y = f[1] + dy, dist = Math.max(Math.abs(dx), Math.abs(dy));
                    if (x >= 0 && y >= 0 && x < size && y < size) set(x, y, dist != 2 && dist != 4);
                }
            }
        }
        if (v >= 2) {
            int c = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) set(c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
        int data = 1 << 3, rem = data; // level L (01), mask 0
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = ((data << 10) | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
        set(8, size - 8, true);
    }

    private static boolean bit(int x, int i) {
        return ((x >>> i) & 1) != 0;
    }

    private void placeData(byte[] words) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j, y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (fixed[y][x]) continue;
                    boolean on = i < words.length * 8 && bit(words[i >>> 3], 7 - (i & 7));
                    i++;
                    dark[y][x] = on ^ ((x + y) % 2 == 0);
                }
            }
        }
    }
}
