package comm.frame;

/**
 * Hex formatting and big-endian number reading helpers.
 *
 */
public class HexUtil {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F' };

    /**
     * Two uppercase digits per byte, so {0x0A, 0xFF} gives "0AFF". Null gives null.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Reads a big-endian int of 4 bytes starting at begin.
     *
     * @return int 
     *
     */
    public static int readInt(byte[] src, int begin) {
        // Each byte is masked to undo sign extension, so {0xFF, 0, 0, 1} gives 0xFF000001.
        return (src[begin + 0] << 24) & 0xFF000000 | (src[begin + 1] << 16) & 0x00FF0000
                | (src[begin + 2] << 8) & 0x0000FF00 | (src[begin + 3]) & 0x000000FF;
    }

    /**
     * Reads a big-endian short of 2 bytes starting at begin.
     *
     * @return short 
     *
     */
    public static short readShort(byte[] src, int begin) {
        // {0x03, 0xE8} gives 1000, and {0xFF, 0xFF} gives -1.
        return (short) ((src[begin] << 8) & 0xFF00 | (src[begin + 1]) & 0x00FF);
    }

}
