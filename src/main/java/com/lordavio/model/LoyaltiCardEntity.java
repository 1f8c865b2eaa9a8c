/*
 * One card with its type and company identifiers, number, names and image; expiry month and year
 * are kept as separate strings, and the class is not serializable.
 */
package com.lordavio.model;

public class LoyaltiCardEntity {
    public String cardTypeCode;
    public String CardTypeID;
    public String CardID;
    public String CardName;
    public String CardTypeName;
    public String CardNumber;
    public String CardLastName;
    public String CompanyID;
    public String CompanyName;
    public String CompanyNameAR;
    public String ExpiryMonth;
    public String ExpiryYear;
    public String Image;
}
