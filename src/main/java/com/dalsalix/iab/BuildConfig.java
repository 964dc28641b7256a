package com.dalsalix.iab;

public final class BuildConfig{
    public final static boolean DEBUG = true;
}
