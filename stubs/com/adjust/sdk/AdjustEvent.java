// Stand-in for the attribution SDK's event: keeps what was set on it.
package com.adjust.sdk;

public class AdjustEvent {
    public final String token;
    public double revenue;
    public String currency, orderId;

    public AdjustEvent(String token) { this.token = token; }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) { this.orderId = orderId; }
}
