/*
 * Recolors a PNG held as bytes by editing its palette chunk and decoding the result. It copies the
 * input, walks the chunks to the palette, replaces the first entry matching each source color,
 * recomputes that chunk's CRC-32 so the decoder accepts the bytes, and builds an Image, returning
 * null if decoding fails.
 */
import javax.microedition.lcdui.Image;

public final class ImageRecolor {
    public static Image createRecoloredImage(byte[] data, int[] fromColors, int[] toColors) {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);

        Image image = null;
        int[] range = {0, 0, 0};
        // Offset 8 skips the PNG signature; each chunk is 4 length bytes, 4 type bytes, the data
        // and a 4-byte CRC, hence the step of length + 12.
        int pos = 8;

        // Skip chunks until the "PLTE" chunk is found
        for (; copy[pos + 4] != 80 || copy[pos + 5] != 76
                || copy[pos + 6] != 84 || copy[pos + 7] != 69; pos += readBigEndianInt(copy, pos) + 8 + 4) {
        }

        int chunkLength = readBigEndianInt(copy, pos);
        // Slot 0 is the data start, slot 1 the CRC offset and slot 2 the entry count; a 12-byte
        // chunk holds 4 entries.
        range[2] = chunkLength / 3;
        range[0] = pos + 8;
        range[1] = pos + 8 + chunkLength;

        for (int idx = 0; idx < fromColors.length; idx++) {
            int fromRgb = fromColors[idx];
            int toRgb = toColors[idx];

            // Example: 0x336699 gives 0x33, 0x66 and 0x99; both sides are signed bytes, so values
            // above 0x7F still match.
            byte red = (byte) (fromRgb >> 16);
            byte green = (byte) (fromRgb >> 8);
            byte blue = (byte) fromRgb;

            int n = 0;
            int p = range[0];
            while (n < range[2]) {
                if (red == copy[p] && green == copy[p + 1] && blue == copy[p + 2]) {
                    copy[p] = (byte) (toRgb >> 16);
                    copy[p + 1] = (byte) (toRgb >> 8);
                    copy[p + 2] = (byte) toRgb;
                    // Only the first matching entry changes per color, and toColors must be at
                    // least as long as fromColors.
                    break;
                }
                n++;
                p += 3;
            }
        }

        // The CRC covers the type bytes plus the data, so for 4 entries it spans 16 bytes starting
        // 4 before the data.
        int start = range[0] - 4;
        int length = range[2] * 3 + 4;

        int crc = -1;
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int value = n;
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 1) == 1) {
                    value = 0xedb88320 ^ (value >>> 1);
                } else {
                    value = value >>> 1;
                }
            }
            table[n] = value;
        }

        for (int n = start; n < length + start; n++) {
            crc = table[(crc ^ copy[n]) & 0xff] ^ (crc >>> 8);
        }

        // CRC-32 ends inverted and is stored big-endian in the slot that follows the data.
        crc = ~crc;
        copy[range[1]] = (byte) (crc >>> 24);
        copy[range[1] + 1] = (byte) (crc >> 16);
        copy[range[1] + 2] = (byte) (crc >> 8);
        copy[range[1] + 3] = (byte) crc;

        try {
            image = Image.createImage(copy, 0, data.length);
        } catch (Exception exception) {
            System.out.println(new StringBuffer()
                    .append("getPalettedImage  &&  ")
                    .append(exception.toString())
                    .toString());
        }

        return image;
    }

    private static int readBigEndianInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xff) << 24
                | (bytes[pos + 1] & 0xff) << 16
                | (bytes[pos + 2] & 0xff) << 8
                | (bytes[pos + 3] & 0xff);
    }
}
