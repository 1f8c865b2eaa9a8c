/*
 * Serializable denomination: id, amount and currency, all strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class PrepaidDenomincations implements Serializable {


    public String DenominationID;
    public String DenominationAmount;
    public String Currency;
}
