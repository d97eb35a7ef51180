package com.ixrarix.mobile.recharge;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
