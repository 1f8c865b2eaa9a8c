/*
 * Serializable line item holding quantity, item id and price as strings.
 */
package com.lordavio.model;

import java.io.Serializable;

public class OrderItems implements Serializable{

    public String quantity;
    public String itemid;
    public String price;
  }
