/*
 * Serializable record of one voucher denomination converted into another currency, holding the
 * converted amount, its currency ID and two currency code fields.
 */
package com.lordavio.model;

import java.io.Serializable;

public class ConversionEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String VoucherConvertedCurrencyID;
    public String VoucherDenominationConversionID;
    public String VoucherDenominationConvertedAmount;
    public String VoucherThreeConvertedCurrencyCode;
    public String VoucherTwoConvertedCurrencyCode;
}
