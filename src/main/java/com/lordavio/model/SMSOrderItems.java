/*
 * Serializable row for one item of an SMS order; every value, including Amount, Quantity and
 * TotalAmount, is kept as a String.
 */
package com.lordavio.model;

import java.io.Serializable;

public class SMSOrderItems implements Serializable{	
	 public String SMSOrderID;
	 public String ID;
	 public String MerchantItemID;
	 public String ItemName;
	 public String ItemDesc;
	 public String AmountType;
	 public String Amount;
	 public String Info2;
	 public String Info1;
	 public String Quantity;
	 public String Status;
	 public String CreatedDate;
	 public String TotalAmount;
}
