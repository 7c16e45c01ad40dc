package com.garnolia.handler;

/**
 * The J2ME text protocol of Jclient, behind SmartServlet's address.
 */
public class Smart extends Jclient {
}
