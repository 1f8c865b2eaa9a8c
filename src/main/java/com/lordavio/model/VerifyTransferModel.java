/*
 * Holds the details of one transfer as plain String fields: the transfer, commission and
 * after-transfer amounts, the receiver name, the tracking id, the target account number, the user
 * id and the mobile number. Each field is public and also has a matching getter and setter, so
 * callers can use either route. Nothing is checked or converted, so the amounts stay as text and
 * any arithmetic needs parsing by the caller.
 */
package com.lordavio.model;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the runtime derives one from the
 * class shape. Adding, removing or renaming fields changes that id, and serialized copies made
 * from the older shape will then fail to load.
 */
public class VerifyTransferModel implements Serializable{
    public String aftertransferamount;
    public String recivername;
    public String trackid;
    public String transferaccountnumber;
    public String transferamount;
    public String transferuserid;
    public String commissionamount;
    public String transfermobile;

    public String getAftertransferamount() {
        return aftertransferamount;
    }

    public void setAftertransferamount(String aftertransferamount) {
        this.aftertransferamount = aftertransferamount;
    }

    public String getRecivername() {
        return recivername;
    }

    public void setRecivername(String recivername) {
        this.recivername = recivername;
    }

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public String getTransferaccountnumber() {
        return transferaccountnumber;
    }

    public void setTransferaccountnumber(String transferaccountnumber) {
        this.transferaccountnumber = transferaccountnumber;
    }

    public String getTransferamount() {
        return transferamount;
    }

    public void setTransferamount(String transferamount) {
        this.transferamount = transferamount;
    }

    public String getTransferuserid() {
        return transferuserid;
    }

    public void setTransferuserid(String transferuserid) {
        this.transferuserid = transferuserid;
    }

    public String getCommissionamount() {
        return commissionamount;
    }

    public void setCommissionamount(String commissionamount) {
        this.commissionamount = commissionamount;
    }

    public String getTransfermobile() {
        return transfermobile;
    }

    public void setTransfermobile(String transfermobile) {
        this.transfermobile = transfermobile;
    }
}
