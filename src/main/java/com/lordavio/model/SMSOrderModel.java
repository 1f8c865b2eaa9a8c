/*
 * Serializable record of an SMS payment order, with order, merchant, customer, payment and
 * scheduling values as Strings plus nested members created with each instance. Dates, amounts and
 * flags such as IsPaid are text, so callers must parse them before comparing or doing arithmetic.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SMSOrderModel implements Serializable {
	/**
	 * A fixed UID keeps earlier serialized instances readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	public String Status;
	public String SMSOrderId;	
	public String Merchant;
	public String MerchantID;
	public String MerchantRef;
	public String PaymentReference;
	public String ScheduledDate;
	public String ExpiryDate;
	public String Amount;
	public String Currency;
	public String Description;
	public String IsPaid;
	public String PaymentChannelName;
	public String CustomerReference;
	public String CustomerName;
	public String CountryCode;
	public String UserID;
	public String BranchID;
	public String SmsText;
	public String CreatedDate;
	public String PaymentDate;
	public String PushType;
	public String OrderType;
	public String MerchantItemID;
	public String ItemsType;	
	public String OnlyLink;
	public String SMSTxtLang;
	public String Info1;
	public String Info2;
	/**
	 * The String SMSOrderItems and the list smsOrderItems are separate fields, so filling one
	 * leaves the other untouched.
	 */
	public String SMSOrderItems;
	public String OrderReference;
	public MerchantModel mm=new MerchantModel();
	public ArrayList<SMSOrderItems> smsOrderItems=new ArrayList<SMSOrderItems>();
	
}
