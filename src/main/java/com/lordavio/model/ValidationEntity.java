/*
 * Static, non-final string codes shared across the JVM; reassigning one changes it for every
 * reader.
 */
package com.lordavio.model;

public class ValidationEntity {
	public static String AppversionID = "5";
	public static String Country = "4";
	public static String Service = "1";
	public static String Payments = "2";
	public static String ServicePayments = "3";


}
