/*
 * Shared reply fields: a message and an integer status, which list screens compare to 1.
 */
package com.belroria.app.base;

public class StatusResponse {

    public String msg;
    public int status;

}
