/*
 * Generic envelope for server replies: a numeric code, a message and the typed payload.
 */
package com.mirario.superapp.service.model;

public class Response<T> {
    public int code;
    public String message;
    public T data;
}
