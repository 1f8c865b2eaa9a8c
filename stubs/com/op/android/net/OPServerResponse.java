// Stand-in for the card payment SDK's paid result, built from the request.
package com.op.android.net;

import java.math.BigDecimal;

public class OPServerResponse {
    private final String orderId, amount, currency, brand;

    public OPServerResponse(String orderId, int amount, String currency, String brand) {
        this.orderId = orderId;
        this.amount = new BigDecimal(amount).movePointLeft(2).stripTrailingZeros().toPlainString();
        this.currency = currency;
        this.brand = brand;
    }

    public String getAlias() { return ""; }

    public String getBrand() { return brand; }

    public String getPm() { return "CreditCard"; }

    public String getPayId() { return orderId; }

    public String getCardHolder() { return ""; }

    public String getAmount() { return amount; }

    public String getAcceptance() { return "TEST"; }

    public String getExpireDate() { return ""; }

    public String getAddress() { return ""; }

    public String getCity() { return ""; }

    public String getCurrency() { return currency; }

    public String getOrderId() { return orderId; }

    public String getStatus() { return "Paid"; }

    public String getStatusId() { return "0"; }

    public String getNcErrorPlusId() { return "0"; }

    public String getNcErrorCn() { return "0"; }

    public String getNcErrorCardNo() { return "0"; }

    public String getNcErrorId() { return "0"; }

    public String getNcStatusId() { return "0"; }

    public String toString() { return "OrderId=" + orderId + " Amount=" + amount + " " + currency; }
}
