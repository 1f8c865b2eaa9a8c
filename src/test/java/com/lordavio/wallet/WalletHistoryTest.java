package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavio.AppHost;
import com.lordavio.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Payments;

/** One wallet's history and all the user's transactions, paged as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest extends SignedInWallet {

	JSONObject usd;

	@Before
	public void addAUsdWallet() throws Exception {
		usd = new JSONObject(wallet.toString()).put("walletID", "9").put("walletName", "USD Wallet").put("walletCode", "USD-W").put("currency", "USD")
				.put("accountnumber", "2000000001");
		user.getJSONArray("walletaccounts").put(usd);
	}

	/** Deposits of 1, 2, ... KWD into the KWD wallet, with track IDs T1, T2, ... */
	void deposits(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			Payments.book(b, user, wallet, false, String.valueOf(i), "KWD", "T" + i, "Deposit", "Card deposit");
		}
	}

	/** Scrolls a list to its end, and waits until it holds the rows expected. */
	static void scrollTo(RecyclerView rv, int rows) throws Exception {
		rv.scrollBy(0, 1000000);
		waitFor(() -> rv.getAdapter().getItemCount() == rows);
	}

	/** The row at a position, scrolled into view. */
	static View at(RecyclerView rv, int position) {
		rv.scrollToPosition(position);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void walletHistoryShowsThatWalletsTransactionsNewestFirstAndTheNextPageOnScrolling() throws Exception {
		deposits(51);
		Payments.book(b, user, wallet, true, "1.5", "KWD", "T52", "NOOR", "Noor");
		OneInTabActivity tabs = tabs();
		RecyclerView accounts = list(tabs, R.id.recycler_view);
		WalletAccountTransactionActivity history = Robolectric.buildActivity(WalletAccountTransactionActivity.class,
				click(tabs, accounts.getChildAt(0), R.id.history)).setup().get();
		RecyclerView rv = list(history, R.id.list);
		assertEquals(50, rv.getAdapter().getItemCount());
		View last = rv.getChildAt(0), first = rv.getChildAt(1);
		assertEquals(" T52 |Debited|1.5 |KWD|Noor", text(last, R.id.service) + "|" + text(last, R.id.custom) + "|" + text(last, R.id.amount) + "|"
				+ text(last, R.id.currency) + "|" + text(last, R.id.paymentserice));
		assertEquals(" T51 |Credited|51 ", text(first, R.id.service) + "|" + text(first, R.id.custom) + "|" + text(first, R.id.amount));
		assertEquals("1000000001 1324.5", history.transactions.get(0).AccountNumber + " " + history.transactions.get(0).Balance);
		scrollTo(rv, 52);
		assertEquals("T2 T1", history.transactions.get(50).Trackid + " " + history.transactions.get(51).Trackid);
		assertEquals(View.GONE, history.findViewById(R.id.msg).getVisibility());

		// The USD wallet has none of them.
		history = Robolectric.buildActivity(WalletAccountTransactionActivity.class, click(tabs, accounts.getChildAt(1), R.id.history)).setup().get();
		View msg = history.findViewById(R.id.msg);
		waitFor(() -> msg.getVisibility() == View.VISIBLE);
		assertEquals(0, history.transactions.size());
	}

	@Test
	public void allTransactionsTabShowsWhatEveryWalletPaidAndTheNextPageOnScrolling() throws Exception {
		deposits(10);
		Payments.book(b, user, usd, false, "4", "USD", "T11", "Deposit", "Card deposit");
		OneInTabActivity tabs = tabs();
		TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
		tabLayout.getTabAt(2).select();
		AppHost.idle();
		RecyclerView rv = list(tabs, R.id.list);
		assertEquals(10, rv.getAdapter().getItemCount());
		View first = rv.getChildAt(0);
		assertEquals("Card deposit|1 KWD (KWD Wallet)| T1 |96555512345", text(first, R.id.paymentserice) + "|" + text(first, R.id.amount) + "|"
				+ text(first, R.id.service) + "|" + text(first, R.id.mobilenumber));
		scrollTo(rv, 11);
		View usdRow = at(rv, 10);
		assertEquals(" T11 |4 USD (USD Wallet)", text(usdRow, R.id.service) + "|" + text(usdRow, R.id.amount));
	}
}
