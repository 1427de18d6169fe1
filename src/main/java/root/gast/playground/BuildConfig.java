package root.gast.playground;

/**
 * BuildConfig aids in debug and testing.
 */
public final class BuildConfig {
    /**
     * Whether or not the build is debug.
     */
    public static final boolean DEBUG = true;
}
