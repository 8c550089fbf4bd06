package com.norrivik.smartzone.Classes;

/**
 * Receives what MapDialog chose.
 */
public interface OnMapDialogCallBack {
    void dialogResult(Object result, String message, boolean isValid);
}
