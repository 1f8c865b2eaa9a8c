/*
 * Serializable merchant profile: type, country, contact details, description, image, two info
 * slots and social links, all held as public strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class MerchantModel implements Serializable {

    /**
     * A fixed version of 1 keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String MerchantType;
    public String CountryCode;
    public String CountryId;
    public String PhoneNumber;
    public String EmailID;
    public String MerchantName;
    public String MerchantTypeName;
    public String Description;
    public String Image;
    public String Info1;
    public String Info2;
    public String FacebookURL;
    public String TwitterURL;
    public String InstagramURL;
    public String Website;


}
