/*
 * Serializable payment return result covering payment, service and overall status, amount,
 * currency, order and track references, merchant details and commission, all starting null.
 */
package com.lordavio.model;

import java.io.Serializable;

public class KnetReurnResponse implements Serializable {

	 public String PaymentStatus;
	 public String Status;
	 public String StatusDescription;
	 public String MerchantCompanyImg;
	 public String Amount;
	 public String OrderRef;
	 public String CustomerCareNumber;
	 public String ServiceStatus;
	 public String MarchantName;
	 public String Commision;
	 public String Info;
	 public String Trakid;
	 public String CurrencyCode;
	
}
