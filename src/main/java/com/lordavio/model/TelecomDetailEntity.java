package com.lordavio.model;

public class TelecomDetailEntity {
    public String ServiceCategory;
    public String VoucherServiceDetails;
    /**
     * Package-private: only code in com.lordavio.model can read or replace it.
     */
    TelecomServiceDetailEntity TeleServiceDetail=new TelecomServiceDetailEntity();
}
