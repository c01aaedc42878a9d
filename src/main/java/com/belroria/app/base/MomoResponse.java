/*
 * Response envelope: the inherited status and msg plus a typed data payload.
 */
package com.belroria.app.base;

public class MomoResponse<T> extends StatusResponse {

    public T data;

}
