/*
 * Plain mutable holder of merchant and category fields. Every field is a public string that
 * callers read and write directly, with no accessors or checks.
 */
package com.lordavio.model;

public class MerchantEntity {
    public String MerchantID;
    public String MerchantName;
    public String MerchantNameAr;
    public String MerchantNameFr;
    public String MerchantCompany;
    public String MerchantCode;
    public String MerchantPhone;
    public String MerchantImage;
    public String MerchantEmail;
    public String MerchantWebsite;
    /**
     * Starts as an empty string, so it reads as empty rather than null until it is assigned. Every
     * other field starts null.
     */
    public String MerchantCurrency="";
    public String MerchantItemCount;
    public String CategoryName;
    public String CategoryNameAr;
    public String CategoryNameFr;
    public String CategoryID;
    public String CategoryCode;
}
