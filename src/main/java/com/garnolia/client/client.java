/*
 * Holds a main method that accepts arguments but does nothing.
 */
package com.garnolia.client;

public class client {
	
	
	
	public static void main(String[] args) {
	}
}
