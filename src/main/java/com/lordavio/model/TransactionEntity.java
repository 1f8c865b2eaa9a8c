/*
 * Serializable record of one transaction: service, channel, references, amounts and currencies for
 * the transaction, service and payment, balance, dates and quantity, plus a list of
 * sub-transactions that starts empty. Every value except status and the list is a String.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ServiceCode;
	public String Useridentifier;
	public String Orderreference;
	public String Userid;
	/**
	 * Only MobileNumber starts empty; the other strings start null.
	 */
	public String MobileNumber = "";
	public String ServiceName;
	public String PaymentChannelCode;
	public String PaymentChannelName;
	public String TransactionType;
	public String TransactionRef;
	public String PaymentRef;
	public String TransactionAmount;
	public String TransactionCurrency;
	public String TransactionStatus;
	public String ServiceAmount;
	public String ServiceCurrency;
	public String PaymentService;
	public String Amount;
	public String Currency;
	public String Trackid;
	public String Translations;
	public String ProcessDate;
	public String PaymentServiceName;
	public String PaymentStatus;
	public String PaymentAmount;
	public String ServiceRef;
	public String Balance;
	public String AccountNumber;
	public String TransactionDate;
	public String Quantity;
	public String Isrepeat;
	/**
	 * A boolean separate from the TransactionStatus and PaymentStatus strings, and it starts
	 * false.
	 */
	public boolean status = false;
	public ArrayList<SubTransactionEntity> subTransaction=new ArrayList<SubTransactionEntity>();
}
