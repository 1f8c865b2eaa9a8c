/*
 * Serializable record of one sub-transaction: track and order ids, type, channel, process date,
 * paid and service amounts with their currencies, status and mobile numbers. Every value is a
 * String, so amounts and ProcessDate need parsing before comparison or arithmetic.
 */
package com.lordavio.model;

import java.io.Serializable;

public class SubTransactionEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String Trackid;
	public String Useridentifier;
	public String Orderreference;
	public String TransactionType;
	public String PaymentChannelName;
	public String UserTranssationID;
	public String ProcessDate;
	public String Currency;
	public String Amount;
	public String ServiceRef;
	public String ServiceCurrency;
	public String ServiceAmount;
	public String TransactionStatus;
	public String UserMobileNumber;
	public String PaymentRef;
	public String QuickPayTrackID;
	public String ServiceMobileNumber;
	public String ServiceName;
	public String Translations;   

}
