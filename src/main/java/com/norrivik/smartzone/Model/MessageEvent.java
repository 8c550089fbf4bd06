/*
 * Carries a type key and an optional payload. The TYPE_ constants give sender and receiver shared
 * keys to compare.
 */
package com.norrivik.smartzone.Model;

public class MessageEvent {
    public static final String TYPE_PAGER = "pager";
    public static final String TYPE_POSITION = "position";
    public static final String TYPE_DATA = "data";
    public static final String TYPE_VISIBILITY = "visibility";
    public static final String TYPE_COUNTER = "counter";
    public String type;
    public Object data;

    public MessageEvent(String key, Object data) {
        this.data = data;
        this.type = key;
    }
    /**
     * Leaves data null, so a receiver must not expect a payload.
     */
    public MessageEvent(String key) {
        this.type = key;
    }

    public MessageEvent() {
    }
}
