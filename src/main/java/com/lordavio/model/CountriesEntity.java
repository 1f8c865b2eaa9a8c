/*
 * One country with its codes, names, image and currency, plus a CountryBranchInfo created
 * alongside it, so cbi starts non-null.
 */
package com.lordavio.model;

public class CountriesEntity {
    public String CountryID;
    public String Code;
    public String CountryISDCode;
    public String CountryName;
    public String CountryNameAr;
    public String CountryNameFr;
    public String CountryThreeLetterCode;
    public String CountryTwoLetterCode;
    public String Image;
    public String CurrencyCode;
    public CountryBranchInfo cbi = new CountryBranchInfo();
}
