/*
 * Serializable bundle of order ids, mobile, currency and country, with the amount split into
 * total, commission, customer and service parts, all as strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class SubmitPayModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String IsysId;
	public String SMSOrderId;
	public String Mobile;
	public String OrderReference;
	public String TotalAmount;
	public String CurrencyCode;
	public String MerchantName;
	public String CountryCode;
	public String SMSId;
	public String Info2;	
	public String Commission;
	public String CustomerAmount;
	public String ServiceAmount;
	/**
	 * Only Otype and paymentchannelname start empty; every other field starts null.
	 */
	public String Otype="";
	public String paymentchannelname="";
}
