/*
 * Holds one balance lookup result, with status, customer, balance, expiry and flag fields all kept
 * as text. The Packages list is created empty, so it is not null on a fresh instance.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WaterBalanceEntity implements Serializable {
	public java.util.ArrayList<PackageEntity> Packages = new java.util.ArrayList<>();
	public String status;
	public String CustomerName;
	public String Balance;
	public String Info;
	public String Expiry;
	public String statusDescription;
	public String ServiceType;
	public String isEditable;
	public String isMSISDNreq;
	public String networktype;
	private static final long serialVersionUID = 1L;
}
