/*
 * Serializable bill response values: bill number, sequence amounts, reference info, biller,
 * billing account, msisdn and record id, all as strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class UniversityBillResponseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String BillNumber;
	public String SequenceAmounts;
	public String BillRefInfo;
	public String BillerId;
    public String BillingAccount;
    public String msisdn;
    public String EPayBillRecID;

}
