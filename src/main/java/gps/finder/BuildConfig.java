package gps.finder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
