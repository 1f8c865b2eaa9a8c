/*
 * Serializable carrier for one service payment, gathering config ids, amounts, channel, bill,
 * donation, student, voucher and customer values in public fields. Numeric-looking values such as
 * Amount, VAT and weightInGrams are Strings, so arithmetic needs parsing first. Some fields start
 * null and others start as empty strings or "0", so readers of the first group must allow for
 * null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicePaymentEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String servicepaymentid;
	public String serviceconfigID;
	public String Status;
	public String networktype;
	public String servicecurrencyCode;
	public String paymentcurrencycode;
	public String serviceamount;
	public String paymentconfigid;
	public String paymentID;
	public String serviceId;
	
	public String Amount;
	public String msisdn;
	public String orderReference;
	public String merchantorderid;
	public String paymentchannel;
	public String instruction = "";
	public String countryid;
	public String addressid;
	public String PmtRefInfo;
	public String FeeAmount;
	public String PaymentType;
	public String URL;
	public String BillNumber;
	public String BillRefInfo;
	public String serviceType;
	public String SequenceAmounts;
	public String ServiceGroupType;
	public String description;
	public String description2;
	public String info2;
	public String donationCenter;
	public String EPayBillRecID;
	public String TrackID;
	public String tunnel;
	public String BillingAcct;
	public String studentCode;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	public int size;
	public String merchantName;
	public String paymentChannelName;
	public String MobileNumber = "";
	public String ServiceCode = "";
	public String WalletBalance = "";
	public String kccamobile = "";
	public String Commission = "";
	public String isPrepaid = "";
	/**
	 * Preset to the text "0", so parsing it before any assignment yields zero rather than failing
	 * on null.
	 */
	public String VAT="0";
	public String CB="0";
	public String paymentamount="";
	public String serviceName="";
	public String serviceNameEng="";
	public String CustomerName="";
	public String email="";
	public List<AdsDetails> Ads = new ArrayList<AdsDetails>();
	/**
	 * Declares two fields in one statement, and both start as empty strings.
	 */
	public String receiptno="",VoucherComment="";
	public String result = "";
	public String subdonationcenter = "";
	public String PIN = "";
	public String SERIAL = "";
	public String studentname = "";
	public String studentid = "";
	public String schoolname = "";
	public String param1 = "";
	public String param2 = "";
	/**
	 * ServiceType and serviceType are distinct fields because Java names are case-sensitive, so
	 * setting one leaves the other unchanged.
	 */
	public String ServiceType = "";
	public String RefTitle = "";
	public String country;
	/**
	 * Created with the instance, so callers can fill its fields directly.
	 */
	public UmemeReferences umemeReferences = new UmemeReferences();
	public String DonationCentreId = "";
	public String no_of_persons = "";  
	public String karats = "";
	public String weightInGrams = "0";
	/**
	 * A primitive boolean that is false until set, whereas UgandaTVResp's showPack starts true.
	 */
	public boolean showpack;
	public String infotext = "";

}
