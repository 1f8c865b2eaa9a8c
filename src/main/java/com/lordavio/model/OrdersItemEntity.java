/*
 * Serializable order line with item, category and merchant fields. All are strings that start
 * empty, so unset values read as empty rather than null. Amounts and quantity stay as text.
 */
package com.lordavio.model;

import java.io.Serializable;

public class OrdersItemEntity implements Serializable{


    public String ItemID="";
    public String MerchantItemID="";
    public String ItemName="";
    public String ItemAmount="";
    public String ItemQuantity="";
    public String ItemUnitPrice="";
    public String ItemCode="";
    public String ItemDescription="";
    public String ItemImages="";
    public String ItemStatus="";
    public String CategoryName="";
    public String CategoryCode="";
    public String CategoryID="";
    public String MerchantID="";
    public String MerchantCode="";

}
