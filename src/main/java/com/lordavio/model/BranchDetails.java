/*
 * Describes one brand with its fee, discount flag, variable-amount bounds and links as strings,
 * and owns a list of Products.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchDetails implements Serializable {

	public String AnyDiscountActive;
	public String Description;
	public String Id;
	public String LogoImageUrl;
	public String LogoThumbnailImageUrl;
	public String Name;
	public String PurchaseFee;
	public String SupportsVariableAmountDenominations;
	public String VariableAmountDenominationMaximumValue;
	public String VariableAmountDenominationMinimumValue;
	public String BrandWebsiteUrl;
	/**
	 * Created with the object, so products can be added at once without a null check.
	 */
	public ArrayList<Products> productArray = new ArrayList<Products>();
}
