/*
 * Serializable row for one operator company within a service category. It repeats the category id,
 * code and both name fields, so each row stands alone, and adds service group, priority, image and
 * enabled fields. Priority and isEnabled are strings, so sorting or checks need parsing.
 */
package com.lordavio.model;

import java.io.Serializable;

public class TelecomOperatorEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String companyID;
	public String companyName;
	public String companyLogo;
	public String Translations;
	public String companyCode;
	public String ServiceCategoryName;
	public String ServiceCategoryNameAR;
	public String ServiceCategoryID;
	public String ServiceCategoryCode;
	public String CompanyImages;
	public String Image;
	public String parentServiceCategoryCode;
	public String Priority;
	public String ServiceCode;
	public String ServiceGroupType;
	public String ServiceGroupName;
	public String isEnabled;
	public String Translationssg;
}
