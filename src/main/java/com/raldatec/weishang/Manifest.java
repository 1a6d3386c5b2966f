package com.raldatec.weishang;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated constant; it has to match the permission declared in the app manifest.
         */
        public static final String JPUSH_MESSAGE="com.raldatec.weishang.permission.JPUSH_MESSAGE";
    }
}
