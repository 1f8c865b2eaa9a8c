package com.lordavio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The commission, VAT, cash-back, validation and tunnel rules the payment screens call on UtilityClass. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    private final UtilityClass uc = new UtilityClass();

    private static CommissionEntity rule(String type, String value, String threshold, String thresholdType) {
        CommissionEntity c = new CommissionEntity();
        c.PaymentChannelCommissionType = type;
        c.PaymentChannelCommission = value;
        c.PaymentChannelTreshold = threshold;
        c.PaymentChannelTresholdType = thresholdType;
        c.IncludeVAT = "False";
        c.IncludeCommission = "False";
        return c;
    }

    private static ValidationType validation(String type, String configID, String min, String max) {
        ValidationType v = new ValidationType();
        v.validationType = type;
        v.configID = configID;
        v.min = min;
        v.max = max;
        return v;
    }

    private static TunnelEntity tunnel(String code, String amountType, String threshold, String thresholdType) {
        TunnelEntity t = new TunnelEntity();
        t.PaymentChannelTunnelCode = code;
        t.PaymentChannelAmountType = amountType;
        t.PaymentChannelTreshold = threshold;
        t.PaymentChannelTresholdType = thresholdType;
        return t;
    }

    @Test
    public void commissionAppliesPercentBelowAndFixedAboveThresholds() {
        PaymentChannelService channel = new PaymentChannelService();
        channel.PaymentChannelsCommission.add(rule("PERCENT", "2", "1,000", "1"));
        channel.PaymentChannelsCommission.add(rule("FIXED", "15", "1000", "2"));
        assertEquals(10.0, uc.getCommission(channel, "500"), 1e-9);
        assertEquals(15.0, uc.getCommission(channel, "2,000"), 1e-9);
        assertEquals(0.0, uc.getCommission(channel, "1000"), 1e-9);
        assertEquals(-1.0, uc.getCommission(channel, "-1"), 1e-9);
        assertEquals(-1.0, uc.getCommission(channel, "abc"), 1e-9);
    }

    @Test
    public void commissionRulesOnTheSameThresholdAddUp() {
        PaymentChannelService channel = new PaymentChannelService();
        channel.PaymentChannelsCommission.add(rule("PERCENT", "1", "100", "2"));
        channel.PaymentChannelsCommission.add(rule("FIXED", "3", "100", "2"));
        assertEquals(5.0, uc.getCommission(channel, "200"), 1e-9);
    }

    @Test
    public void vatIsTakenFromTheVatRules() {
        PaymentChannelService channel = new PaymentChannelService();
        channel.PaymentChannelsCommission.add(rule("FIXED", "99", "0", "2"));
        channel.VatCommission.add(rule("PERCENT", "5", "0", "2"));
        assertEquals(10.0, uc.getVatCommission(channel, "200"), 1e-9);
    }

    @Test
    public void cashBackThresholdCountsVatAndCommissionWhenIncluded() {
        PaymentChannelService channel = new PaymentChannelService();
        CommissionEntity cashBack = rule("PERCENT", "10", "100", "2");
        channel.CashBack.add(cashBack);
        assertEquals(0.0, uc.getCahBackCommission(channel, "95", 3, 4), 1e-9);
        cashBack.IncludeVAT = "True";
        cashBack.IncludeCommission = "True";
        assertEquals(10.2, uc.getCahBackCommission(channel, "95", 3, 4), 1e-9);
    }

    @Test
    public void validationChecksTheMatchingRulesMinAndMax() {
        ArrayList<ValidationType> list = new ArrayList<ValidationType>(Arrays.asList(
                validation(ValidationEntity.Service, "S1", "10", "500"),
                validation(ValidationEntity.Service, "OTHER", "0", "1"),
                validation(ValidationEntity.Payments, "P1", "20", "300")));
        ValidityCheck low = uc.CheckValidation(RuntimeEnvironment.getApplication(), list, 5, 50, "C", "PS", "P1", "S1", "UGX", "USD");
        assertFalse(low.Status);
        assertTrue(low.Msg, low.Msg.endsWith("20 UGX"));
        ValidityCheck payHigh = uc.CheckValidation(RuntimeEnvironment.getApplication(), list, 50, 400, "C", "PS", "P1", "S1", "UGX", "USD");
        assertFalse(payHigh.Status);
        assertTrue(payHigh.Msg, payHigh.Msg.endsWith("300 USD"));
        assertTrue(uc.CheckValidation(RuntimeEnvironment.getApplication(), list, 50, 50, "C", "PS", "P1", "S1", "UGX", "USD").Status);
        assertTrue(uc.CheckValidation(RuntimeEnvironment.getApplication(), new ArrayList<ValidationType>(), 0, 0, "C", "PS", "P", "S", "", "").Status);
    }

    @Test
    public void tunnelIsTheFirstWhoseThresholdTheAmountPasses() {
        ArrayList<TunnelEntity> tunnels = new ArrayList<TunnelEntity>(Arrays.asList(
                tunnel("LOW", "FIXED", "100", "1"),
                tunnel("HIGH", "PERCENT", "100", "2")));
        assertEquals("LOW", uc.GetTunnel(tunnels, 50.0));
        assertEquals("HIGH", uc.GetTunnel(tunnels, 150.0));
        assertEquals("", uc.GetTunnel(tunnels, 100.0));
    }
}
