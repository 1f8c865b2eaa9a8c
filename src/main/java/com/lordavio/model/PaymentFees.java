/*
 * Serializable fee rule made of basic, threshold and additional parts, each a type and a value
 * string.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PaymentFees implements Serializable {

    private static final long serialVersionUID = 1L;

    public String BasicType;
    public String BasicValue;
    public String ThresholdType;
    public String ThresholdValue;
    public String AdditionalValue;
    public String AdditionlaType;
}
