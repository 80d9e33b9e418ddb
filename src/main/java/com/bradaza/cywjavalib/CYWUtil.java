package com.bradaza.cywjavalib;

import android.content.Context;

/**
 * Gives the Java layer the context it works in: the current CYWActivity.
 */
public class CYWUtil {

    private static CYWUtil instance;

    public static synchronized CYWUtil GetInstance() {
        if (instance == null) {
            instance = new CYWUtil();
        }
        return instance;
    }

    public Context GetContext() {
        return CYWActivity._activity;
    }
}
