package cn.valririo.www.util;

/** Image paths as the image host serves them. */
public class ImageUrlUtil {

    /** A stored path made relative to the image host: '/' separators, no leading '/'. */
    public static String fixImagePath(String path) {
        if (path == null) {
            return null;
        }
        String fixed = path.replace('\\', '/');
        while (fixed.startsWith("/")) {
            fixed = fixed.substring(1);
        }
        return fixed;
    }
}
