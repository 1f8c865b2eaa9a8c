/*
 * Postpaid service with identity, names in three languages, code, type, currency data and an
 * enabled flag, plus its payment channels, a selected channel and ads. Unlike most holders here,
 * it is not Serializable.
 */
package com.lordavio.model;

import java.util.ArrayList;
import java.util.List;

public class PostpaidService {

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
     * Starts as a separate empty instance, not an element of PaymentChannel.
     */
    public PaymentChannelService selectedPaymentChannel = new PaymentChannelService();

    public List<AdsDetails> Ads = new ArrayList<AdsDetails>();

}
