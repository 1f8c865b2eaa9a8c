/*
 * Serializable result of paying an order: status text and flags, QR and event-registration
 * details, two nested SMS holders and a list of payment channel links.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PayOrderResp implements Serializable{

    private static final long serialVersionUID = 1L;

    public String Status;
    public String StatusDesc;
    public String IsExpired;
    public String Otype;
    public String MerchantQR;
    public String MerchantQRDetails;
    public String EventRegistration;
    public String EventRegistrationDetails;
    public SMSOrderModel som = new SMSOrderModel();
    public SMSRecordModel srm = new SMSRecordModel();
    /**
     * Starts as an empty list, so it is non-null unless reassigned.
     */
    public ArrayList<PaymentChannelLinkService> pcls = new ArrayList<>();

}
