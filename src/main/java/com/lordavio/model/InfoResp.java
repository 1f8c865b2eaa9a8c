/*
 * Serializable detail block nested in EducationResp, holding amount, fixed-amount flag, student,
 * school, country, surcharge, product and network strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class InfoResp implements Serializable {
    public String Amount;
    public String IsAmountFixed;
    public String Studentname;
    public String Studentnumber;
    public String School;
    public String Country;
    public String Surcharge;
    public String ProductLists;
    public String Network;
    
}
