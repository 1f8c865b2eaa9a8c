/*
 * One item with its category and merchant references, status, and base and converted amounts, all
 * as unparsed strings; not serializable.
 */
package com.lordavio.model;

public class ItemsEntity {
    public String CategoryCode;
    public String CategoryID;
    public String CategoryName;
    public String Image;
    public String ItemAmount;
    public String ItemCode;
    public String ItemConvertedAmount;
    public String ItemDescription;
    public String ItemID;
    public String ItemName;
    public String ItemStatus;
    public String Merchantid;
}
