package app.util.text.builder;

/**
 * Small string builders for request signatures and file names.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Appends the string form of every part, in order. */
    public static StringBuilder buildParams(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static StringBuilder startParams(String first) {
        return new StringBuilder(first);
    }

    /**
     * Swaps the extension of the last path segment for the given suffix, or appends the suffix
     * when that segment has none: "a/b.apk" gives "a/b.apks", "a/b_decrypt" gives "a/b_decrypt.apks".
     */
    public static String replaceSuffix(String path, String suffix) {
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            return path.substring(0, dot) + suffix;
        }
        return path + suffix;
    }
}
