/*
 * Carries six text fields for one payment channel, with no defaults, so each starts null.
 */
package com.lordavio.model;

import java.io.Serializable;

public class Wallet implements Serializable{

    public String Commissions;
    public String PaymentChannelCode;
    public String PaymentChannelLogoLink;
    public String PaymentChannelName;
    public String Translations;
    public String Wallets;
}
