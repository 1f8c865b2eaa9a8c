/*
 * Has the same fields as PostpaidService plus a Denominations list, and is likewise not
 * Serializable.
 */
package com.lordavio.model;

import java.util.ArrayList;
import java.util.List;

public class PrepaidService {

    public String ServiceID;
    public String ServiceConfigID;
    public String ServiceName;
    public String ServiceNameFR;
    public String ServiceNameAR;
    public String ServiceCode;
    public String ServiceType;
    public String ServiceCurrency;
    public String ServiceCurrencyID;
    public String ServiceTwoCurrencyCode;
    public String ServiceThreeCurrencyCode;
    public String isEnabled;

    public ArrayList<PaymentChannelService> PaymentChannel = new ArrayList<PaymentChannelService>();
    /**
     * A fresh empty channel, distinct from every PaymentChannel entry until it is reassigned.
     */
    public PaymentChannelService selectedPaymentChannel = new PaymentChannelService();
    /**
     * Starts as an empty list of DenominationsService, not of PrepaidDenomincations.
     */
    public List<DenominationsService> Denominations = new ArrayList<DenominationsService>();

    public List<AdsDetails> Ads = new ArrayList<AdsDetails>();

}
