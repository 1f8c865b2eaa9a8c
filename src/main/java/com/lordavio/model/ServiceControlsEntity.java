/*
 * Serializable controls for a service: keypad type, four info slots, commission and its message,
 * and two flag fields stored as strings rather than booleans.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ServiceControlsEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String KeyPadType;
	public String Info1;
	public String Info2;
	public String Info3;
	public String Info4;
	public String Commission;
	public String CommissionMsg;
	public String isAmountEnabled;
	public String isCommissionMandatory;
	public String Translations;
	
	

}
