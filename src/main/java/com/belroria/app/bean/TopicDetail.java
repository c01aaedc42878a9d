/*
 * Adds nothing to the PCSqaure fields it inherits.
 */
package com.belroria.app.bean;

public class TopicDetail extends PCSqaure {

}
