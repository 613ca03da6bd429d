package com.dorvotia.instagram;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        /**
         * The permission prefix differs from this class's package, so the two names cannot be
         * interchanged.
         */
        public static final String C2D_MESSAGE="com.jalsanix.permission.C2D_MESSAGE";
    }
}
