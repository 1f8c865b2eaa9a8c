/*
 * Serializable record of one centre's ID, name, description and translations.
 */
package com.lordavio.model;

public class DonationModel implements java.io.Serializable{
    public String CentreDesc;
    public String CentreID;
    public String CentreName;
    public String Translations;
}
