/*
 * Hosts two tabs, one running MerchantsActivity and one running CategoriesActivity, plus a search
 * page reached through a ViewFlipper. Search(View) flips to that page and fills an autocomplete
 * box with the names in gs.Merchants. A picked suggestion or the keyboard search action hands the
 * text to Search(String), which finds the merchant by name and opens MerchantItems with its
 * details as extras. count tracks forward flips so the back key steps back through them before
 * leaving to MainActivity.
 */
package com.lordavio.merchants;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.UtilityClass;

public class MerchantTabActivity extends TabActivity {
	private TabHost mTabHost;
	Context context;
	GlobalState gs;
	private AutoCompleteTextView actv;
	String[] merchantNames;
	ViewFlipper viewFlipper;
	UtilityClass uc;
	/**
	 * setup must run before any tab is added; onCreate calls this before both setupTab calls.
	 */
	private void setupTabHost() {
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();
	}
	/**
	 * Pending forward flips: each Search(View) adds one, and each back press while above zero
	 * removes one.
	 */
	int count=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_tab_activity);
		setupTabHost();
		mTabHost.getTabWidget() .setDividerDrawable(R.drawable.tab_divider);
		uc=new UtilityClass();
		gs=GlobalState.GetGlobalState();
		context=this;
		viewFlipper=(ViewFlipper)findViewById(R.id.viewFlipper1);
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,SplashActivity.class));
		setupTab(getResources().getString(R.string.all),0);
		setupTab(getResources().getString(R.string.categories),1);
	}
	public void Home(View v)
	{
		Intent i=new Intent(context,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	public void Search(View v)
	{
		count++;
		viewFlipper.showNext();
		actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		actv.setText("");
		// Names are copied in gs.Merchants order, so an index into merchantNames is also an index
		// into gs.Merchants, which Search(String) relies on.
		merchantNames=new String[gs.Merchants.size()];
		for(int i=0;i<gs.Merchants.size();i++)
		{
			merchantNames[i]= gs.Merchants.get(i).MerchantName;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MerchantTabActivity.this, R.layout.search_item, merchantNames);
		actv.setAdapter(adapter);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View view, int position, long arg3) {
				if(GlobalState.LOG)Log.i("POSITION CLICKEFD",String.valueOf(position));
				// An ArrayAdapter built from a layout id alone needs that layout to be a TextView,
				// so the cast yields the picked name.
				TextView tv=(TextView) view;
				Search(tv.getText().toString());
			}
		});
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false leaves other actions to
				// default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH)
				{
					if(GlobalState.LOG)Log.i("SearchBox","Search");
					Search(v.getText().toString());
					return true;
				}
				else
					return false;
			}
		});
		actv.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(actv, InputMethodManager.SHOW_IMPLICIT);

	}
	/**
	 * Matches whole names without regard to case, so "cafe" finds "Cafe"; with duplicate names the
	 * last match wins. merchantNames is filled by Search(View), which must run first.
	 */
	void Search(String query)
	{
		int k=-1;
		for(int i=0;i<merchantNames.length;i++)
		{
			if(query.equalsIgnoreCase(merchantNames[i]))
			{
				k=i;
			}
		}
		if(k==-1)uc.ShowErrorDialogFinish("No match found!", context);
		else 
		{
			// The names are the ones the box lists.
			Intent i=new Intent(context,MerchantItems.class);
			i.putExtra("MerchantID", gs.Merchants.get(k).MerchantID);
			i.putExtra("CategoryID", gs.Merchants.get(k).CategoryID);
			i.putExtra("CurrencyCode", gs.Merchants.get(k).MerchantCurrency);
			i.putExtra("MerchantName", gs.Merchants.get(k).MerchantName);
			i.putExtra("CategoryName", gs.Merchants.get(k).CategoryName);
			i.putExtra("MerchantItemCount", gs.Merchants.get(k).MerchantItemCount);
			i.putExtra("Logo", gs.Merchants.get(k).MerchantImage);
			startActivity(i);
		}
	}
	/**
	 * Only id 0 (the MerchantsActivity tab) and id 1 (the CategoriesActivity tab) build a spec;
	 * the tab's text serves as both tag and label.
	 */
	private void setupTab(final String tag, int id) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabHost.TabSpec setContent=null;
		if(id==0)
		{
			Intent intent= new Intent().setClass(this, MerchantsActivity.class);
			setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		}
		else if(id==1)
		{
			Intent intent= new Intent().setClass(this, CategoriesActivity.class);
			setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		}
		// attach a TabSpec object to mTabHost
		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates the indicator layout with no parent and puts the tab text in its label view.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	@Override
	public void onBackPressed() {
		// With no flips pending, back opens MainActivity with CLEAR_TOP and closes this screen;
		// otherwise it only returns the flipper to the previous page.
		if(count==0)
		{
			Intent i=new Intent(this,MainActivity.class); 
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
			finish();
			super.onBackPressed();
			
		}
		else
		{
			count--;
			viewFlipper.showPrevious();
		}
		
	}
}
