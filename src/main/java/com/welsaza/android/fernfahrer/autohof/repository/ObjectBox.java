/*
 * Keeps one BoxStore in a static field: init builds it from the application context, and get
 * returns it, which is null until init has run.
 */
package com.welsaza.android.fernfahrer.autohof.repository;

import android.content.Context;

import com.welsaza.android.fernfahrer.autohof.entity.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's one BoxStore.
 */
public class ObjectBox {

    private static BoxStore boxStore;

    public static void init(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
