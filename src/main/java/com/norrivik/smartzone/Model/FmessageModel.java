/*
 * Holds one chat message: its text, type, sender id, per-side delete markers and a Date.
 */
package com.norrivik.smartzone.Model;

import java.util.Date;

public class FmessageModel {
    public String msg;
    public String type;
    public int iduser;
    public int delete_sender;
    public int delete_receiver;
    public Date date;


    /**
     * Sets only iduser. Every other field keeps its Java default of null or 0.
     */
    public FmessageModel(int iduser) {
        this.iduser = iduser;

    }

    public FmessageModel() {

    }
}
