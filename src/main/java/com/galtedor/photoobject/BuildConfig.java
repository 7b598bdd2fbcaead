package com.galtedor.photoobject;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
