/*
 * A result pair in which Status starts false and Msg starts empty until a check sets them.
 */
package com.lordavio.model;

public class ValidityCheck {

	public	boolean Status = false;
	public	String  Msg = "";

}
