package com.garrivik.wangxing;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated permission constant; edit the manifest, not this file.
     */
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
