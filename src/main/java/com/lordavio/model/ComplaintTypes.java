/*
 * One complaint type with three label variants, code, date and status; every field starts empty,
 * and CheckForUpdateEntity lists these.
 */
package com.lordavio.model;

public class ComplaintTypes {
    public String ComplaintType1Ar = "";
    public String ComplaintType1En = "";
    public String ComplaintType1Fr = "";
    public String Code = "";
    public String CreatedDate = "";
    public String ID = "";
    public String Status = "";
}
