package es.soldenia.fiestesdeprau;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
