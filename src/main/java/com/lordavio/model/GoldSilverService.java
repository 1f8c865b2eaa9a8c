/*
 * Non-serializable service configuration with the same scalar fields as
 * DenominationsVoucherService, plus donation centres and a list of plain string values. Its lists
 * and selectedPaymentChannel are created with the instance, while the scalar strings start null.
 */
package com.lordavio.model;

import java.util.ArrayList;
import java.util.List;

public class GoldSilverService {
    public String CountryID;
    public ArrayList<PaymentChannelService> PaymentChannel = new ArrayList<PaymentChannelService>();
    /**
     * A separate fresh object rather than an entry of PaymentChannel; it changes only when
     * replaced or filled in.
     */
    public PaymentChannelService selectedPaymentChannel = new PaymentChannelService();
    public String CurrencyID;
    public List<DonationCentersEntity> DonationCenter = new ArrayList<DonationCentersEntity>();
    public List<String> AlfitraValues = new ArrayList<String>();
    public String ServiceCode;
    public String ServiceConfigID;
    public String ServiceCountry;
    public String ServiceCurrency;
    public String ServiceCurrencyID;
    public String ServiceID;
    public String ServiceMobileCountryCode;
    public String ServiceName;
    public String ServiceThreeCountryCode;
    public String ServiceThreeCurrencyCode;
    public String ServiceTwoCountryCode;
    public String ServiceTwoCurrencyCode;
    public String ServiceType;
    public String Translations;
    public String isEnabled;
}
