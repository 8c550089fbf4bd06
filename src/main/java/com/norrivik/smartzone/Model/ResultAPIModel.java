/*
 * Generic response wrapper holding a payload of type T, an ErrorModel and a message.
 */
package com.norrivik.smartzone.Model;

public class ResultAPIModel<T> {

    public T data;
    public ErrorModel error;
    public String message;
}
