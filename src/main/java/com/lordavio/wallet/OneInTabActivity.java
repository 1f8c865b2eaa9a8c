/*
 * Shows the user's accounts, orders and transaction history as three swipeable tabs in a ViewPager
 * linked to a TabLayout. onCreate builds the pages only when the stored Active flag is "true".
 * Otherwise it opens the login screen with ReturnBackOnSamePage and leaves the pager without an
 * adapter. For Arabic the tab order is reversed and the pager starts at the far end, so Accounts
 * is still the first page shown. Back always returns to MainActivity and finishes this screen.
 */
package com.lordavio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.BaseActivity;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class OneInTabActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    SecurePreferences sharedPreferences;
    GlobalState gs;
    UtilityClass uc;
    Context context;

    ImageView home, profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount_fragment);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        gs = new GlobalState();
        uc = new UtilityClass();
        context = this;
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Links the tab strip to the pager so selecting a tab and swiping stay in step; tab labels
        // come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // The same color is used for normal and selected text, so only the 20-pixel indicator
        // marks the current tab.
        tabLayout.setTabTextColors(Color.parseColor("#0064ac"), Color.parseColor("#0064ac"));
        tabLayout.setSelectedTabIndicatorHeight(20);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0064ac"));

        home=(ImageView) findViewById(R.id.home);
        profile=(ImageView) findViewById(R.id.imageView1);

        if (!sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
            Intent in = new Intent(context, LoginActivity.class);
            in.putExtra("ReturnBackOnSamePage", true);
            startActivity(in);

        }else {
            try {
                String pwd = sharedPreferences.getString(Constant.WalletPassword);
                String encpwd = uc.encryptPWD(pwd);
                setupViewPager(viewPager);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }



    }
	public void Home(View v) {
		Intent in = new Intent(this, MainActivity.class);
		// CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and finishes what sits
		// above it.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	public void Profile(View v) {
		Intent in = new Intent(this, ProfileActivity.class);
		startActivity(in);
	}
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The "Language" preference decides the order. "ar" puts History, Orders, Accounts left to
        // right, mirroring the default Accounts, Orders, History.
        if (sharedPreferences.getString("Language")
                .equalsIgnoreCase("ar")) {

            adapter.addFragment(new AllTransactionFragment(), getResources().getString(R.string.History));
            adapter.addFragment(new OrdersUpdatedFragment(), getResources().getString(R.string.orders));
            adapter.addFragment(new WalletAccountFragment(), getResources().getString(R.string.Accounts));
        } else {
            adapter.addFragment(new WalletAccountFragment(), getResources().getString(R.string.Accounts));
            adapter.addFragment(new OrdersUpdatedFragment(), getResources().getString(R.string.orders));
            adapter.addFragment(new AllTransactionFragment(), getResources().getString(R.string.History));
        }

        viewPager.setAdapter(adapter);

        if (sharedPreferences.getString("Language")
                .equalsIgnoreCase("ar")) {
            // ViewPager clamps an index past the end to the last page, so 3 with three pages
            // selects index 2, which is Accounts. Other languages start at index 0, also Accounts.
            viewPager.setCurrentItem(3);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Keeps fragments and their titles in two parallel lists. addFragment appends to both, so the
     * same position gives a page and its tab label.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public void onBackPressed() {
        // Back starts MainActivity, finishes this screen and swaps the default transition for a
        // fade.
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
