/*
 * Hosts WalletSimpleScannerFragment. It reads the account and scanType from the launching intent,
 * copies them into the fragment arguments under the same keys, and places the fragment into the
 * scanner_fragment container.
 */
package com.lordavio.qrscanner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lordavio.activity.R;
import com.lordavio.model.WalletAccountEntity;

public class WalletSimpleScannerFragmentActivity extends FragmentActivity {
		public WalletAccountEntity account;
	public String KEY = "WalletAccountEntity";
	String scanType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_scanner_fragment);
		try {
			account = (WalletAccountEntity) getIntent()
					.getSerializableExtra(KEY);

			scanType = getIntent().getStringExtra("scanType");

			Fragment fragment = new WalletSimpleScannerFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY, account);
			bundle.putString("scanType", scanType);
			// Arguments must be attached before the transaction commits, because the fragment
			// reads them in onCreateView.
			fragment.setArguments(bundle);

			transaction.replace(R.id.scanner_fragment, fragment, "");
			// Allows the commit even if the activity state has already been saved.
			transaction.commitAllowingStateLoss();

		} catch (Exception ex) {
		}

	}

}
