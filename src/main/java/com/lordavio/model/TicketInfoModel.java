/*
 * Serializable ticket record with barcode, plate, vehicle, location and payment fields, all
 * declared as strings in one statement.
 */
package com.lordavio.model;

import java.io.Serializable;

public class TicketInfoModel implements Serializable {
	
	public String ticketBarcode,plateNumber,ticketDate,
	vehicleManufacturer,vehicleType,vehicleColor,zone,
	subZone,area,ticketPayment,ticketSurcharge,ticketPendingPayment ;

}
