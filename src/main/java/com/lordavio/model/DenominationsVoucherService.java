/*
 * Serializable aggregate for one service configuration together with its payment channels,
 * denominations, projects, donation centres, areas, prepaid denominations and a university bill
 * response. Every collection and nested object is created with the instance, so none starts null,
 * while all scalar strings start null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DenominationsVoucherService implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CountryID;
    public ArrayList<PaymentChannelService> PaymentChannel = new ArrayList<PaymentChannelService>();
    /**
     * A separate fresh PaymentChannelService, not an entry of PaymentChannel; choosing a channel
     * from the list does not update it by itself.
     */
    public PaymentChannelService selectedPaymentChannel = new PaymentChannelService();
    public String CurrencyID;
    public List<VoucherDenominationsService> Denominations = new ArrayList<VoucherDenominationsService>();
    public List<ZakatProjectEntity> Projects = new ArrayList<ZakatProjectEntity>();
    public List<DonationModel> donationList = new ArrayList<>();
    public List<AreaEntity> areas = new ArrayList<AreaEntity>();
    public ArrayList<PrepaidDenomincations> prepaidDenomincationsList = new ArrayList<>();
    public UniversityBillResponseEntity unibill = new UniversityBillResponseEntity();
    /**
     * Denomination presence is stored as text, not a boolean, and starts null.
     */
    public String Hasdenominations;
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
    public String ServiceURL;
    public String isEnabled;
    public String isPrepaid;
    public String projectName;
    public String voucherDenominationComments;
    public String hashMobileNumber;
    public String donationLabelName;
}
