package dv.artem.beep;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
