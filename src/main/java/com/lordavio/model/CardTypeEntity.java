/*
 * Plain, non-serializable record of one card type, its company identifiers and an image.
 */
package com.lordavio.model;

public class CardTypeEntity {
	public String cardTypeCode;
	public String CardTypeID;
	public String CardTypeName;
	public String CompanyID;
	public String CompanyName;
	public String Image;
}
