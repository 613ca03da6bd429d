package com.jalsanix;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Must match the permission name declared in the app manifest.
         */
        public static final String C2D_MESSAGE="com.jalsanix.permission.C2D_MESSAGE";
    }
}
