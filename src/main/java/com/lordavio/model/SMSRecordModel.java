/*
 * Serializable record of one sent SMS, with sender, order, customer and text values; Status,
 * SMStatus and StatusDesc are independent strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class SMSRecordModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String SenderID;
	public String Status;
	public String ID;
	public String SMSOrderID;
	public String MerchantRef;
	public String CreatedDate;
	public String SMSText;
	public String CustomerName; 
	public String CustomerReference;
	public String SMStatus;
	public String StatusDesc;
}
