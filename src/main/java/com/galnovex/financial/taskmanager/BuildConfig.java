package com.galnovex.financial.taskmanager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
