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
     * The sibling file that carries the suffix, named as the task screen names it:
     * "a/b_decrypt" gives "a/b_decrypt.apks".
     */
    public static String replaceSuffix(String path, String suffix) {
        return path + suffix;
    }
}
