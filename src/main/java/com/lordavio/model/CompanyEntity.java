/*
 * Serializable record that joins a company's identity, names and logo with one service's
 * configuration and currency. The company fields, Images, isEnabled and both ServiceCategory names
 * start as empty strings, while every field from ServiceCode onward starts null.
 */
package com.lordavio.model;

import java.io.Serializable;

public class CompanyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String companyCode = "";
    public String companyID = "";
    public String companyLogo = "";
    public String companyName = "";
    public String companyNameAR = "";
    public String companyNameFr = "";
    public String Images = "";
    /**
     * An enabled flag held as text and empty by default, so it is compared as a string, not a
     * boolean.
     */
    public String isEnabled = "";
    public String ServiceCategoryName = "";
    public String ServiceCategoryNameAR = "";
    public String ServiceCode;
    public String ServiceConfigID;
    public String ServiceCurrency;
    public String ServiceCurrencyID;
    public String ServiceID;
    public String ServiceName;
    public String ServiceNameAR;
    public String ServiceThreeCurrencyCode;
    public String ServiceTwoCurrencyCode;
    public String ServiceType;
}
