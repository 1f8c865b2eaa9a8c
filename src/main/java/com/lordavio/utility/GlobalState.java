package com.lordavio.utility;

import com.lordavio.model.CategoriesEntity;
import com.lordavio.model.CheckForUpdateEntity;
import com.lordavio.model.ItemsEntity;
import com.lordavio.model.LoyaltiCardEntity;
import com.lordavio.model.MerchantEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.RecordEntity;
import com.lordavio.model.TicketInfoModel;

import java.util.ArrayList;

/**
 * App-wide settings and the lists screens share, one instance for the process.
 */
public class GlobalState {

	private static GlobalState globalState;

	public static boolean LOG = false;

	// The back end's address (system property wallet.host); every service link below is built from it.
	public static String HOST = System.getProperty("wallet.host", "https://localhost:8443");

	public String URL = HOST + "/services/";
	public String MAINURL = HOST + "/main/";
	public String WALLETURL = HOST + "/wallet/";
	public String ONEINURL = HOST + "/onein/";
	public String PAYURL = HOST + "/pay/";
	public String MERCHANTURL = HOST + "/merchant/";
	public String LOYALTICARDURL = HOST + "/loyaltycard/";
	public String ImgPath = HOST + "/images/";
	public String TRAVELMATEURL = HOST + "/travelmate/?";
	public String WalletDisclaimer = HOST + "/disclaimer/?lang=";
	public String PayFortAfterPaymentURL = HOST + "/pay/AfterPayment";
	public String FakeLink = HOST + "/pay/return";

	public String PREF_NAME = "WalletPreferences";
	public String SHAREDKEY = "SharedPrefKey#16";
	public boolean KEYSEC = true;
	public String TICKET = "TICKET";

	public String USERNAME = "walletapp";
	public String PASSWORD = "walletapp-pass";
	public String Company = "wallet";
	public String AppOS = "Android";
	public String WAPPID = "1";
	public String WSERVICECODE = "WALLET";

	public String SIGNOUTERRORCODE = "2001";
	public String INACTIVECODE = "2002";
	public String ConsecutiveError = "2003";

	public byte[] keyBytes = "WalletAesKey0016".getBytes();
	public byte[] ivBytes = "WalletAesIv00016".getBytes();
	public String keyh = "WalletHmacKey";

	public byte[] keyBytes_pay = "PayAesKey0000016".getBytes();
	public byte[] ivBytes_pay = "PayAesIv00000016".getBytes();
	// The same key material as keyBytes_pay and ivBytes_pay: the PayMe QR is encrypted with these, the scanner decrypts with those.
	public String keyh_pay = "PayAesKey0000016";
	public String iv_pay = "PayAesIv00000016";
	// The payment hash key, AES-CBC with keyBytes_pay/ivBytes_pay and Base64, as getHmac_pay reads it.
	public String KEY1_pay = "N3ymCaf48/xvp05Nrae5vw==";

	public String psp_id = "wallet-psp";
	public String user_id = "wallet-user";
	public String password = "wallet-password";
	public String passphrase = "wallet-passphrase";

	public CheckForUpdateEntity CheckForUpdate;
	public int CPosition = -1;
	public boolean ActivationIndirect = false;
	public String WALLETBALANCE = "";

	public ArrayList<CategoriesEntity> Categories = new ArrayList<CategoriesEntity>();
	public ArrayList<MerchantEntity> Merchants = new ArrayList<MerchantEntity>();
	public ArrayList<MerchantEntity> CMerchants = new ArrayList<MerchantEntity>();
	public ArrayList<ItemsEntity> Items = new ArrayList<ItemsEntity>();
	public ArrayList<LoyaltiCardEntity> LoyaltyCards = new ArrayList<LoyaltiCardEntity>();
	public ArrayList<PaymentChannelService> PaymentChannels = new ArrayList<PaymentChannelService>();
	public ArrayList<RecordEntity> RecordEntities = new ArrayList<RecordEntity>();
	public ArrayList<TicketInfoModel> ticketInfoModelArrayList = new ArrayList<TicketInfoModel>();

	public static GlobalState GetGlobalState() {
		if (globalState == null) {
			globalState = new GlobalState();
		}
		return globalState;
	}
}
