/*
 * Serializable response holding customer, balance, package, expiry and contact values, with
 * isMSISDNreq and isEditable stored as strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class UgandaTVResp implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ServiceType;
	public String param1;
	public String param2;
	public String CustomerName;
	public String Balance;
	public String kccaMobile;
	public String Packages;
	public String Expiry;
	public String networktype;
	public String msisdn;
	public String email;
	public String Info;
	public String isMSISDNreq;
	public String isEditable;
	public String mobilenumber;
	/**
	 * Starts true, so a caller must set it false explicitly.
	 */
	public boolean showPack = true;
}
