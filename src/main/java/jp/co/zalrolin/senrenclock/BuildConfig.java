package jp.co.zalrolin.senrenclock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
