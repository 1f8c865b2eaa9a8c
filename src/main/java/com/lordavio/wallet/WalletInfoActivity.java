/*
 * Presents an introductory carousel of three feature cards, with sign-in, sign-up and skip
 * actions. init builds the pager, cards and buttons and records in secure preferences that the
 * intro has been seen; it runs from onCreate and again from every onResume. The order of the cards
 * and the starting page depend on whether the device language is Arabic. Button clicks route to
 * registration, login or closing the screen through a single onClick.
 */
package com.lordavio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;

import me.relex.circleindicator.CircleIndicator;

public class WalletInfoActivity extends AppCompatActivity implements View.OnClickListener{

    ViewPager mViewPager;
    CardPagerAdapter mCardAdapter;
    ShadowTransformer mCardShadowTransformer;
    Button signin, signup;
    TextView skip;
    String lang;

    Context context;
    GlobalState gs;
    UtilityClass uc;
    SecurePreferences securePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_info);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        lang = getResources().getConfiguration().locale.getLanguage();
        init();
    }

    void init(){

        try {
            securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY,
                    gs.KEYSEC);
            securePreferences.put(
                    Constant.isFirstQP,"false");

            skip = (TextView) findViewById(R.id.skip);
            skip.setOnClickListener(this);

            String active = securePreferences.getString(Constant.Active);
            signin = (Button) findViewById(R.id.signin);
            // When the saved Active flag is "true" the buttons become INVISIBLE, keeping their
            // layout space, and get no click listener.
            if(active.equalsIgnoreCase("true")){
                signin.setVisibility(View.INVISIBLE);
            }else
                 signin.setOnClickListener(this);

            signup = (Button) findViewById(R.id.signup);
            if(active.equalsIgnoreCase("true")){
                signup.setVisibility(View.INVISIBLE);
            }else
                signup.setOnClickListener(this);

            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mViewPager.setBackgroundColor(Color.TRANSPARENT);
            mCardAdapter = new CardPagerAdapter();

            // For Arabic the three cards are added in reverse and the pager starts at index 2, so
            // the multipayment card is shown first and swiping runs right to left.
            if(lang.equalsIgnoreCase("ar")){
                mCardAdapter.addCardItem(new CardItem(R.string.easytouse,R.string.easytousedes,R.drawable.qp3));
                mCardAdapter.addCardItem(new CardItem(R.string.history, R.string.historydes,R.drawable.qp2));
                mCardAdapter.addCardItem(new CardItem(R.string.multipayment, R.string.multipaymentdes,R.drawable.qp1));

            }else {
                mCardAdapter.addCardItem(new CardItem(R.string.multipayment, R.string.multipaymentdes,R.drawable.qp1));
                mCardAdapter.addCardItem(new CardItem(R.string.history, R.string.historydes,R.drawable.qp2));
                mCardAdapter.addCardItem(new CardItem(R.string.easytouse,R.string.easytousedes,R.drawable.qp3));

            }

            mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
            mViewPager.setAdapter(mCardAdapter);
            mViewPager.setPageTransformer(false, mCardShadowTransformer);
            // A limit of 3 keeps every one of the three cards built, so the shadow transformer
            // always has neighbouring pages to draw.
            mViewPager.setOffscreenPageLimit(3);
            // Converts 40 dp to pixels for this screen; at a density of 2.0 this gives 80 px, and
            // the page margin below becomes -40 px.
            int pxpageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            MyLog.i("margin", String.valueOf(pxpageMargin));
            // negative margin lets neighbouring cards peek in
            mViewPager.setPageMargin(-(pxpageMargin / 2));
            if(lang.equalsIgnoreCase("ar"))
                mViewPager.setCurrentItem(2);
            else
                mViewPager.setCurrentItem(0);

            //INITIALIZING INDICATOR
            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(mViewPager);

        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured , context);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup:
                Intent i4 = new Intent(context, RegistrationActivity.class);
                startActivity(i4);
                finish();
                break;
            case R.id.signin:
                Intent i3 = new Intent(context, LoginActivity.class);
                // The extra tells LoginActivity to return here after login; this screen is not
                // finished, so it stays on the back stack, unlike the sign-up path.
                i3.putExtra("ReturnBackOnSamePage", true);
                startActivity(i3);
                break;
            case R.id.skip:
                finish();
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the whole screen whenever it returns to the foreground, including right after
        // onCreate, so a change to the Active flag made during login is reflected in the buttons.
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
