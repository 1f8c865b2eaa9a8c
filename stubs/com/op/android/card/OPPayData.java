// Stand-in for the card payment SDK's payment request data.
package com.op.android.card;

public class OPPayData {
    public OPPayType payType;
    public String orderId;
    public int amount;
    public String currency;

    public void setPayType(OPPayType payType) { this.payType = payType; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public void setAmount(int amount) { this.amount = amount; }

    public void setCurrency(String currency) { this.currency = currency; }
}
