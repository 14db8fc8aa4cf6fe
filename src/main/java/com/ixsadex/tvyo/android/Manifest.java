package com.ixsadex.tvyo.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Must equal the package name plus ".permission.C2D_MESSAGE" for push delivery.
         */
        public static final String C2D_MESSAGE="com.ixsadex.tvyo.android.permission.C2D_MESSAGE";
    }
}
