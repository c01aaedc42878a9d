/*
 * MomoResponse with a String payload, giving Gson a concrete class with no type token.
 */
package com.belroria.app.bean;

import com.belroria.app.base.MomoResponse;

public class StringResponse extends MomoResponse<String> {

}
