/*
 * Describes one wallet account as text fields, including balance and maxamount kept as Strings,
 * plus a list of wallet configs. Only walletConfigs and walletimages get initial values (an empty
 * list and an empty string); every other field starts null.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WalletAccountEntity implements Serializable {
	public String walletCode;
	public String currency;
	public String walletTypeCountryID;
	public String walletName;
	public String walletType;
	public String walletTypeID;
	public String walletID;
	public String userid;
	public String alias;
	public String isactive;
	public String balance;
	public String maxamount;
	public String accountnumber;
	public String transfertypes;
	public ArrayList<WalletConfigs> walletConfigs =new ArrayList<>();
	public String debitpayref;
	public String creditpayref;
	public String walletimages = "";
	public String countrycode;
	

	private static final long serialVersionUID = 1L;
}
