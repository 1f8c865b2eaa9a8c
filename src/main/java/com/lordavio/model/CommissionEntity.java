/*
 * Serializable set of commission settings. Commission and threshold values each pair with a type
 * string, alongside inclusion flags, a message and translations, all as unparsed text.
 */
package com.lordavio.model;

import java.io.Serializable;

public class CommissionEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String IncludeVAT;
    public String IsMandatory;
    public String PaymentChannelCommission;
    public String PaymentChannelCommissionType;
    public String PaymentChannelTreshold;
    public String PaymentChannelTresholdType;
    public String CommissionMsg;
    public String collect;
    public String Translations;
    public String IncludeCommission;
}
