/*
 * Serializable record of one order and its payment: references, status, dates, channel, amounts,
 * currency, and merchant and customer details. Amounts and the paid flag are strings, so callers
 * parse them.
 */
package com.lordavio.model;

import java.io.Serializable;

public class OrderDetails implements Serializable {

    public String OrderReference;
    public String OrderType;
    public String OrderStatus;
    public String PaymentReference;
    public String OrderDate;
    public String PaymentDate;
    public String PaymentChannel;
    public String Amount;
    public String PaidAmount;
    public String CommAmount;
    public String Currency;
    public String MerchantName;
    public String MerchantImage;
    public String CustomerMobile;
    public String CustomerName;
    public String OrderLink;
    public String isPaid;


}
