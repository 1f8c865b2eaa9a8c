/*
 * Serializable service category with id, code, logo and plain, Ar and Fr name fields, plus an
 * empty list of companies created per instance. It also carries all seven bill fields of
 * UniversityBillResponseEntity, so one object holds both category and bill data.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UniversityElectricityEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String ServiceCategoryID;
	public String ServiceCategoryName;
	public String ServiceCategoryCode;
	public String ServiceCategoryNameAr;
	public String ServiceCategoryNameFr;
	public String ServiceCategoryLogo;
	public List<CompanyEntity> Companies=new ArrayList<CompanyEntity>();
	public String BillNumber;
	public String BillRefInfo;
	public String BillingAccount;
	public String msisdn;
	public String EPayBillRecID;
	public String SequenceAmounts;
	public String BillerId;
	

   }
