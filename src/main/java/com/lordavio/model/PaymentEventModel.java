/*
 * Serializable bean with three groups of five event strings: code, description, name, type and
 * source code. One group each is kept for payment-code visits, for captured events and for
 * not-captured events. Each field is private, with a getter and setter that return and store the
 * reference unchanged and do no validation. An instance comes from the no-argument constructor and
 * is filled through setters; PaymentChannelEntity creates one as its default.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PaymentEventModel implements Serializable{


    /**
     * Visits group. Every field starts null until its setter runs.
     */
    private String paymentCodeVisitsEventCode;
    private String paymentCodeVisitsEventDesc;
    private String paymentCodeVisitsEventName;
    private String paymentCodeVisitsEventType;
    private String paymentCodeVisitsSourceCode;

    /**
     * Captured group, matching the visits group field for field.
     */
    private String paymentCodeCapturedEventCode;
    private String paymentCodeCapturedEventDesc;
    private String paymentCodeCapturedEventName;
    private String paymentCodeCapturedEventType;
    private String paymentCodeCapturedSourceCode;

    /**
     * Not-captured group. These field names begin with a capital letter, while their getters and
     * setters follow the same naming pattern as the other two groups.
     */
    private String PaymentCodeNotCapturedEventCode;
    private String PaymentCodeNotCapturedEventDesc;
    private String PaymentCodeNotCapturedEventName;
    private String PaymentCodeNotCapturedEventType;
    private String PaymentCodeNotCapturedSourceCode;

    /**
     * Leaves all fifteen fields null. PaymentChannelEntity calls it to build the instance it holds
     * by default.
     */
    public PaymentEventModel() {
    }

    /**
     * Returns the stored reference, or null if it was never set.
     */
    public String getPaymentCodeVisitsEventCode() {
        return paymentCodeVisitsEventCode;
    }

    /**
     * Stores the value as given. Passing null clears the field, and an empty string is kept as
     * empty.
     */
    public void setPaymentCodeVisitsEventCode(String paymentCodeVisitsEventCode) {
        this.paymentCodeVisitsEventCode = paymentCodeVisitsEventCode;
    }

    public String getPaymentCodeVisitsEventDesc() {
        return paymentCodeVisitsEventDesc;
    }

    public void setPaymentCodeVisitsEventDesc(String paymentCodeVisitsEventDesc) {
        this.paymentCodeVisitsEventDesc = paymentCodeVisitsEventDesc;
    }

    public String getPaymentCodeVisitsEventName() {
        return paymentCodeVisitsEventName;
    }

    public void setPaymentCodeVisitsEventName(String paymentCodeVisitsEventName) {
        this.paymentCodeVisitsEventName = paymentCodeVisitsEventName;
    }

    public String getPaymentCodeVisitsEventType() {
        return paymentCodeVisitsEventType;
    }

    public void setPaymentCodeVisitsEventType(String paymentCodeVisitsEventType) {
        this.paymentCodeVisitsEventType = paymentCodeVisitsEventType;
    }

    public String getPaymentCodeVisitsSourceCode() {
        return paymentCodeVisitsSourceCode;
    }

    public void setPaymentCodeVisitsSourceCode(String paymentCodeVisitsSourceCode) {
        this.paymentCodeVisitsSourceCode = paymentCodeVisitsSourceCode;
    }

    /**
     * Returns null until setPaymentCodeCapturedEventCode has run.
     */
    public String getPaymentCodeCapturedEventCode() {
        return paymentCodeCapturedEventCode;
    }

    /**
     * Stores the reference unchanged, with no trimming or format check.
     */
    public void setPaymentCodeCapturedEventCode(String paymentCodeCapturedEventCode) {
        this.paymentCodeCapturedEventCode = paymentCodeCapturedEventCode;
    }

    public String getPaymentCodeCapturedEventDesc() {
        return paymentCodeCapturedEventDesc;
    }

    public void setPaymentCodeCapturedEventDesc(String paymentCodeCapturedEventDesc) {
        this.paymentCodeCapturedEventDesc = paymentCodeCapturedEventDesc;
    }

    public String getPaymentCodeCapturedEventName() {
        return paymentCodeCapturedEventName;
    }

    public void setPaymentCodeCapturedEventName(String paymentCodeCapturedEventName) {
        this.paymentCodeCapturedEventName = paymentCodeCapturedEventName;
    }

    public String getPaymentCodeCapturedEventType() {
        return paymentCodeCapturedEventType;
    }

    public void setPaymentCodeCapturedEventType(String paymentCodeCapturedEventType) {
        this.paymentCodeCapturedEventType = paymentCodeCapturedEventType;
    }

    public String getPaymentCodeCapturedSourceCode() {
        return paymentCodeCapturedSourceCode;
    }

    public void setPaymentCodeCapturedSourceCode(String paymentCodeCapturedSourceCode) {
        this.paymentCodeCapturedSourceCode = paymentCodeCapturedSourceCode;
    }

    /**
     * Reads the capitalised field, so a search for a lowercase field name will miss it.
     */
    public String getPaymentCodeNotCapturedEventCode() {
        return PaymentCodeNotCapturedEventCode;
    }

    /**
     * The parameter is lowercase and the field capitalised, so the two names differ and the
     * assignment needs no this prefix.
     */
    public void setPaymentCodeNotCapturedEventCode(String paymentCodeNotCapturedEventCode) {
        PaymentCodeNotCapturedEventCode = paymentCodeNotCapturedEventCode;
    }

    public String getPaymentCodeNotCapturedEventDesc() {
        return PaymentCodeNotCapturedEventDesc;
    }

    /**
     * Same pattern as the other not-captured setters: the capitalised field takes the lowercase
     * parameter directly.
     */
    public void setPaymentCodeNotCapturedEventDesc(String paymentCodeNotCapturedEventDesc) {
        PaymentCodeNotCapturedEventDesc = paymentCodeNotCapturedEventDesc;
    }

    public String getPaymentCodeNotCapturedEventName() {
        return PaymentCodeNotCapturedEventName;
    }

    public void setPaymentCodeNotCapturedEventName(String paymentCodeNotCapturedEventName) {
        PaymentCodeNotCapturedEventName = paymentCodeNotCapturedEventName;
    }

    public String getPaymentCodeNotCapturedEventType() {
        return PaymentCodeNotCapturedEventType;
    }

    public void setPaymentCodeNotCapturedEventType(String paymentCodeNotCapturedEventType) {
        PaymentCodeNotCapturedEventType = paymentCodeNotCapturedEventType;
    }

    public String getPaymentCodeNotCapturedSourceCode() {
        return PaymentCodeNotCapturedSourceCode;
    }

    /**
     * The last setter of the not-captured group; together with its siblings, it must run before
     * any reader expects non-null values.
     */
    public void setPaymentCodeNotCapturedSourceCode(String paymentCodeNotCapturedSourceCode) {
        PaymentCodeNotCapturedSourceCode = paymentCodeNotCapturedSourceCode;
    }
}
