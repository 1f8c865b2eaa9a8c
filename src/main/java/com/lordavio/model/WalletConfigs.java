package com.lordavio.model;

import java.io.Serializable;

/**
 * One feature switch of a wallet account, as WalletConfigs lists it.
 */
public class WalletConfigs implements Serializable {
	public String featurecode;
	public String Status;
	public String walletfeature;
	public String wallettypecountriesid;

	private static final long serialVersionUID = 1L;
}
