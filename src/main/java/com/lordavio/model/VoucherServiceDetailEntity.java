/*
 * Groups a company's voucher service details: names, id, the voucher object, validation entries,
 * reference lists, service info and branch details. Every list and nested object is created at
 * construction, and PIN and SERIAL start empty; only the three company name and id strings start
 * null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VoucherServiceDetailEntity implements Serializable {

	public String CompanyName;
	public String CompanyID;
	public DenominationsVoucherService Voucher =new DenominationsVoucherService();
	public ArrayList<ValidationType> validation =new ArrayList<>();
	public String ComapnyNameAR;
	public ArrayList<UmemeReferences> umemeReferences = new ArrayList<>();
	public UmemeReferences selectedUmemeService = new UmemeReferences();
	public ArrayList<ServiceInfoEntity> ServiceInfo = new ArrayList<>();
	public ArrayList<BranchDetails> branchDetailArray = new ArrayList<>();
	public String PIN = "";
	public String SERIAL = "";

	private static final long serialVersionUID = 1L;
}
