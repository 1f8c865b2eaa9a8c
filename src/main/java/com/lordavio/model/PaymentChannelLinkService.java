/*
 * Serializable link to one payment channel: identity, link, image, payer, commission figures,
 * tunnel, currency, wallet balance and a list of fee rules.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentChannelLinkService implements Serializable {

    private static final long serialVersionUID = 1L;

    public String PaymentChannelID;
    public String PaymentChannelName;
    public String PaymentChannelCode;
    public String PaymentChannelLink;
    public String Image;
    public String PaidBy;
    /**
     * The commission and total values are strings, so any arithmetic on them needs parsing first.
     */
    public String commision;
    public String totalCommision;
    public String totalAmount;
    public String additionCommision;
    public String PaymentChannelTunnel;
    public String CurrencyCode;
    public String WalletBalance;
    public ArrayList<PaymentFees> pfl = new ArrayList<>();

}
