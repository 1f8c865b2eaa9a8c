/*
 * Serializable holder of ten private strings: balance, customer name, editable and MSISDN-required
 * flags, expiry, network type, info, packages, status description and service type. Each has a
 * getter and setter that return or store the reference unchanged, with no validation or
 * conversion.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PaymentIncallModel implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape, and any field
     * change alters it.
     */
    private String Balance;
    private String CustomerName;
    /**
     * Flags are kept as text, so callers compare the string value rather than read a boolean.
     */
    private String isEditable;
    private String isMSISDNreq;
    private String Expiry;
    private String networktype;
    private String info;
    /**
     * Packages is a single string, not a list of PackageEntity objects.
     */
    private String Packages;
    private  String statusDescription;
    private String ServiceType;


    /**
     * Returns null until setStatusDescription has run.
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getServiceType() {
        return ServiceType;
    }

    /**
     * The parameter is lowercase and the field capitalised, so the assignment needs no this
     * prefix. The same holds for the balance, customer name, expiry and packages setters.
     */
    public void setServiceType(String serviceType) {
        ServiceType = serviceType;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(String isEditable) {
        this.isEditable = isEditable;
    }

    public String getIsMSISDNreq() {
        return isMSISDNreq;
    }

    public void setIsMSISDNreq(String isMSISDNreq) {
        this.isMSISDNreq = isMSISDNreq;
    }

    public String getExpiry() {
        return Expiry;
    }

    public void setExpiry(String expiry) {
        Expiry = expiry;
    }

    public String getNetworktype() {
        return networktype;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPackages() {
        return Packages;
    }

    public void setPackages(String packages) {
        Packages = packages;
    }

}
