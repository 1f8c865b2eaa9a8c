/*
 * Serializable order with summary fields, nested agent and merchant holders and a list of items.
 * The nested objects and the list are created up front, so they start non-null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrdersEntity implements Serializable{


    public String OrderID;
    public String OrderReference;
    public String OrderDescription;
    public String OrderStatus ;
    public String OrderDate;
    public String PayAmount;
    public String ItemAmount;
    public String Amount;
    public String Merchantcode ;
    public String MerchantServiceID ;
    public AgentInfo AgentInfo = new AgentInfo();
    /**
     * Merchantinfo and merchant are separate instances of the same type, so filling one leaves the
     * other empty.
     */
    public MerchantInfo Merchantinfo = new MerchantInfo();
    public MerchantInfo merchant = new MerchantInfo();
    public List<OrdersItemEntity> Items = new ArrayList<OrdersItemEntity>();


}
