/*
 * Serializable setup of one payment channel for a service: identity, English and Arabic names,
 * priority, payment type, balances, currency conversion data and image. It also carries lists of
 * child channels, commissions, VAT, cash back and tunnels.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentChannelService implements Serializable{

    private static final long serialVersionUID = 1L;

    public String ServiceConfigID;
    public String ServicePaymentID;
    public String PaymentChannelID;
    public String PaymentChannelName;
    public String PaymentChannelNameAR;
    /**
     * Code and both balances start as empty strings, while the other scalar strings start null.
     */
    public String PaymentChannelCode = "";
    public String PaymentChannelLink;
    public String Priority;
    public String PaymentTypeID;
    public String PaymentType;
    public String Balance ="";
    public String WalletBalance ="";
    public String PaymentChannelConfigID;
    public String PaymentChannelConversionRate;
    public String PaymentChannelTwoCurrencyCode;
    public String PaymentChannelThreeCurrencyCode;
    public String PaymentChannelCurrency;
    public String PaymentChannelCurrencyID;
    public String Image;

    public String walletCommission;
    /**
     * Channels can nest, because each child is another instance of this type; code that walks them
     * may need to recurse.
     */
    public List<PaymentChannelService> ContainerPaymentChannels = new ArrayList<PaymentChannelService>();
    /**
     * All five lists start empty, so they are non-null unless reassigned.
     */
    public List<CommissionEntity> PaymentChannelsCommission = new ArrayList<CommissionEntity>();
    public List<CommissionEntity> VatCommission = new ArrayList<CommissionEntity>();
    public List<CommissionEntity> CashBack = new ArrayList<CommissionEntity>();
    public List<TunnelEntity> PaymentChannelsTunnels = new ArrayList<TunnelEntity>();


}
