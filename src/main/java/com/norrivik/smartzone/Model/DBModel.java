/*
 * Pairs a string payload with an int type code, with no JSON key mapping.
 */
package com.norrivik.smartzone.Model;

public class DBModel {
    public String dataModel;
    public int type;
}
