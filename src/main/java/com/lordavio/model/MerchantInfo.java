/*
 * Serializable holder of merchant contact and currency strings. It declares no serialVersionUID,
 * so Java derives one from the class's shape.
 */
package com.lordavio.model;

import java.io.Serializable;

public class MerchantInfo implements Serializable {

    public String Merchantcode;
    public String MerchantID;
    public String MerchantName;
    public String MerchantCompany;
    public String MerchantPhoneNo;
    public String MerchantEmailID;
    public String MerchantWebsite;
    public String MerchantCurrency;
}
