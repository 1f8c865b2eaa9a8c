/*
 * Serializable payment channel with code, name, logo link, translations and balance. Its
 * commission and wallet lists and its event model are created empty, so they start non-null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentChannelEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    public String PaymentChannelCode;
    public String PaymentChannelName;
    public String PaymentChannelLogoLink;
    public String Translations;
    public String Balance;
    public ArrayList<CommissionEntity> commission = new ArrayList<>();
    public ArrayList<Wallet> walletList = new ArrayList<>();
    public PaymentEventModel paymentEventModelList = new PaymentEventModel();
}
