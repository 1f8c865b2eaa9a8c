/*
 * Holds one telecom company's id and names, prepaid and postpaid objects created per instance, and
 * empty lists of validation rules and service info messages.
 */
package com.lordavio.model;

import java.util.ArrayList;

public class TelecomServiceDetailEntity {

    public String CompanyID;
    public String CompanyName;
    public String ComapnyNameAR;
    public PrepaidService Prepaid=new PrepaidService();
    public PostpaidService Postpaid=new PostpaidService();
   public ArrayList<ValidationType> validation=new ArrayList<ValidationType>();
    public ArrayList<ServiceInfoEntity> ServiceInfo=new ArrayList<ServiceInfoEntity>();


}
