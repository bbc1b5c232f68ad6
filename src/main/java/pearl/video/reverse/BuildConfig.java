package pearl.video.reverse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
