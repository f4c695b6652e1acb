import javax.microedition.lcdui.Image;

public final class ImageRecolor {
    public static Image createRecoloredImage(byte[] data, int[] fromColors, int[] toColors) {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);

        Image image = null;
        int[] range = {0, 0, 0};
        int[] rangeRef = range;
        byte[] bytes = copy;
        int pos = 8;
        int unused = 0;

        // Skip chunks until the "PLTE" chunk is found
        for (; bytes[pos + 4] != 80 || bytes[pos + 5] != 76
                || bytes[pos + 6] != 84 || bytes[pos + 7] != 69; pos += readBigEndianInt(bytes, pos) + 8 + 4) {
        }

        int chunkLength = readBigEndianInt(bytes, pos);
        rangeRef[2] = chunkLength / 3;
        rangeRef[0] = pos + 8;
        rangeRef[1] = pos + 8 + chunkLength;

        for (int idx = 0; idx < fromColors.length; idx++) {
            int fromRgb = fromColors[idx];
            int toRgb = toColors[idx];

            int rgb = fromRgb;
            int[] info = range;
            byte[] buf = copy;

            byte red = (byte) (rgb >> 16);
            byte green = (byte) (rgb >> 8);
            byte blue = (byte) rgb;

            int n = 0;
            int p = info[0];
            while (n < info[2]) {
                if (red == buf[p] && green == buf[p + 1] && blue == buf[p + 2]) {
                    buf[p] = (byte) (toRgb >> 16);
                    buf[p + 1] = (byte) (toRgb >> 8);
                    buf[p + 2] = (byte) toRgb;
                    break;
                }
                n++;
                p += 3;
            }
        }

        int[] info = range;
        byte[] buf = copy;
        int start = info[0] - 4;
        int length = info[2] * 3 + 4;

        byte[] buf2 = copy;
        int k = 0;
        {
            int crcStart = start;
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

            for (int n = crcStart; n < length + crcStart; n++) {
                crc = table[(crc ^ buf2[n]) & 0xff] ^ (crc >>> 8);
            }

            int result = ~crc;
            k = result;
        }

        int crc = k;
        buf[info[1]] = (byte) (crc >>> 24);
        buf[info[1] + 1] = (byte) (crc >> 16);
        buf[info[1] + 2] = (byte) (crc >> 8);
        buf[info[1] + 3] = (byte) crc;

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
