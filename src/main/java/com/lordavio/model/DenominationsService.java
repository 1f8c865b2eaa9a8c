/*
 * One denomination's amount, currency and ID, all as unparsed strings.
 */
package com.lordavio.model;

public class DenominationsService {
    public String DenominationAmount;
    public String Currency;
    public String DenominationID;
}
