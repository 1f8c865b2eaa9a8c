/*
 * Serializable working record for one transaction. It accumulates service, mobile, amount,
 * currency, payment and result details as text, with two booleans for transaction and payment
 * status that start false. Nearly every string starts empty, but quantity starts at "1",
 * isfavourite at "false" and DenominationAmount at "0", while serviceNameEng starts null. It owns
 * a PaymentEventModel and an EventModel created with it.
 */
package com.lordavio.model;

import java.io.Serializable;

public class FinalTelecomEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String amount = "";
    public String Balance = "";
    public String servicename = "";
    public String TID = "";
    public String TrackID = "";
    public String mobileno = "";
    public String servicecode = "";
    public String quantity = "1";
    public String denomination = "";
    public String rlink = "";
    public String paymentchannelcode = "";
    public String servicetype = "";
    public String localmobileno = "";
    public String product = "";
    public String info1 = "";
    public String serviceCurrency = "";
    public String paymentCurrency = "";
    public String userAmount = "";
    public String info2 = "";
    public String ZakatProjectName = "";
    public String ZakatSubProjectName = "";
    public String textarea = "";
    public String email = "";
    public String denominationtext = "";
    public String Note = "";
    public String SuccessNote = "";
    public String label = "";
    public String Service = "";
    public String isfavourite = "false";
    /**
     * denominationAmount and DenominationAmount differ only in case, so they are separate fields
     * with different defaults: empty here and "0" below.
     */
    public String denominationAmount = "";
    public String Commission = "";
    public String paymentref = "";
    public boolean TransactionStatus = false;
    public boolean PaymentStatus = false;
    public String DenominationAmount = "0";
    public String QuickPayServices = "";
    public PaymentEventModel paymentEventModel = new PaymentEventModel();
    public String serviceNameEng;
	public EventModel FTEEventModel = new EventModel();
}
