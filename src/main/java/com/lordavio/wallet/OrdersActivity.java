/*
 * Fetches the user's pending orders from a remote merchant service and shows them in an expandable
 * list. onCreate sets up the layout, secure preferences, locale language and list view, and
 * onResume then sends a JSON request built from stored credentials through
 * GetPendingOrdersService. The task shows a loading dialog, calls the service on a background
 * thread, then parses the reply on the main thread into the shared Orders list. The reply's status
 * codes decide whether it stores a badge count and binds the list, shows a translated message, or
 * opens a logout or error dialog. Pressing back returns to MainActivity.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.AgentInfo;
import com.lordavio.model.MerchantInfo;
import com.lordavio.model.OrdersEntity;
import com.lordavio.model.OrdersItemEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends Activity {

GlobalState gs;

 Context context;
/**
 * Built as a field initializer, so the no-argument Handler binds to the looper of the thread that
 * constructs the activity. A message with what 0 sends a shorter request (password, transaction
 * type and mobile number only) through the same task; any other what is ignored.
 */
Handler handler=new Handler()
{

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
			case 0:

				try {
					// The stored wallet password goes through uc.encryptPWD before it is put into
					// the request.
					String password = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
					String username = sharedPreferences.getString(Constant.Mobile);
					JSONObject temp = new JSONObject();
					temp.put("password", password);
					temp.put("transactiontype", "pending");
					temp.put("mobileno", username);
					new GetPendingOrdersService(temp).execute();
				}catch(Exception E)
				{
					E.printStackTrace();
				}

				break;

			default:
				break;
		}
	}
};

	/**
	 * Set in onCreate; onResume and the handler read it, so they depend on onCreate running first,
	 * which the activity lifecycle provides for onResume.
	 */
	SecurePreferences sharedPreferences;

	String UUID;

	String lang;
	String type;

	UtilityClass uc;

	/**
	 * Filled by the task's onPostExecute and handed to the adapter in prepareList. It is cleared
	 * only when statuscode is "0", so every other outcome leaves the previous contents in place.
	 */
	public ArrayList<OrdersEntity> Orders = new ArrayList<OrdersEntity>();

	LinearLayout btLayoutNext;
	boolean resume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders_list);

		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		// The parent activity is the context for preferences, dialogs and the adapter when a parent
		// hosts this activity, else this activity.
		context = this.getParent() == null ? this : this.getParent();
		// Built with the context chosen above and the name and keys held in GlobalState.
		sharedPreferences = new SecurePreferences(this.context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);


		type=getIntent().getStringExtra("Type");

		// -1 is MATCH_PARENT for window layout params, so the window fills both the width and the
		// height.
		getWindow().setLayout(-1, -1);

		UUID = sharedPreferences.getString(Constant.UUID);



		Configuration config = getResources().getConfiguration();

		// This language code is passed later to uc.getStringOneIn to pick the translated text of
		// server messages.
		lang = config.locale.getLanguage();


		// Get the expandable list
		expListView = (ExpandableListView) findViewById(R.id.lvExp);



	}

	ExpandableListView expListView;
	ItemsListAdapter listAdapter;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;

	/**
	 * Builds a new adapter over Orders on every call, shows the list and hides the message view.
	 * It runs after each successful parse, so the screen reflects the latest Orders.
	 */
	private void prepareList() {


		listAdapter = new ItemsListAdapter(this.getParent() == null ? this : this.getParent(), Orders);
		expListView.setVisibility(View.VISIBLE);
		findViewById(R.id.msg).setVisibility(View.GONE);
		expListView.setChildDivider(getResources().getDrawable(R.color.Grey));
		expListView.setDivider(getResources().getDrawable(R.color.blue));
		expListView.setDividerHeight(15);
		expListView.setAdapter(listAdapter);

		// Returning false leaves the click unconsumed, so the list does its default expand or
		// collapse of the group.
		expListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return false;
			}
		});

		// Listview Group expanded listener
		expListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

					}
				});

		// Listview Group Collapsed Lisener

		expListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int v) {

					}
				});

		// Listview on child click Listener
		expListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// Returning false leaves the child click unconsumed.
				return false;
			}
		});

	}

	///////////////// GET ORDERS

	@Override
	public void onResume() {

		// Runs every time the activity comes to the foreground, including right after onCreate, so
		// the orders are fetched again on each return to this screen.
		super.onResume();

		try {

			String password = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
			String username = sharedPreferences.getString(Constant.Mobile);
			String deviceudid=sharedPreferences.getString(Constant.GCMID);
			String CountryCode=sharedPreferences.getString(Constant.CCountryTwoLetterCode);
			JSONObject temp = new JSONObject();

			temp.put("password", password);
			temp.put("mobileno", username);
			temp.put("transactiontype","pending");
			temp.put("username", username);
			temp.put("deviceudid", deviceudid);
			temp.put("appid", "");
			temp.put("servicecode", "");
			temp.put("customerid","");
			temp.put("countrycode",CountryCode);

			// A new task instance is created on each call because an AsyncTask can be executed
			// only once.
			new GetPendingOrdersService(temp).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class GetPendingOrdersService  extends AsyncTask<String, Integer, String> {

		Dialog LDialog ;

		JSONObject temp;

		public GetPendingOrdersService(JSONObject temp) {
			this.temp = temp;
		}

		@Override
		protected void onPreExecute() {

			// Shown on the main thread before the request. onPostExecute hides it first thing,
			// whatever the outcome.
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The network call runs on the background thread, and the returned string is passed to
			// onPostExecute.
			String line=uc.getOneInMerchantServices("GetOrders",temp,context);
			return line;
		}

		@Override
		protected void onPostExecute(String result) {

			uc.hideDialog(LDialog);
			resume = true;
			try {

				// If the result is null or not JSON, this throws and the outer catch shows the
				// generic error dialog.
				JSONObject json = new JSONObject(result);

				JSONObject statusObj = json.getJSONObject("status");

				String statusCode = statusObj.getString("statuscode");

				if(statusCode.equals("0")) {

					// Clearing before refilling keeps repeated refreshes from duplicating orders.
					Orders.clear();
					JSONObject  resObj = json.getJSONObject("response");

					JSONObject j = resObj.getJSONObject("Orders");

					String orderstatus = j.getString("OrdersStatus");

					if (orderstatus.equals("0")) {
						// When OrdersList is null, nothing is added, so the badge becomes "0" and
						// an empty list is bound.
						if (j.isNull("OrdersList")) {

						}
						else
						    {
							JSONArray orderslist = j.getJSONArray("OrdersList");
							for (int i = 0; i < orderslist.length(); i++) {

								// Each getString or getJSONObject throws if its key is missing.
								// That ends the whole parse in the outer catch, skipping the badge
								// update and prepareList, while orders already added stay in
								// Orders.
								JSONObject orderObj = orderslist.getJSONObject(i);

								OrdersEntity oEntity = new OrdersEntity();
								oEntity.MerchantServiceID = orderObj.getString("MerchantServiceID");
								oEntity.OrderReference = orderObj.getString("OrderReference");
								oEntity.OrderDate = orderObj.getString("OrderDate");
								oEntity.Amount = orderObj.getString("Amount");
								// The order's Amount fills both Amount and ItemAmount.
								oEntity.ItemAmount = orderObj.getString("Amount");
								oEntity.PayAmount = orderObj.getString("PayAmount");
								oEntity.OrderID = orderObj.getString("OrderID");
								oEntity.OrderDescription = orderObj.getString("OrderDescription");
								oEntity.OrderStatus = orderObj.getString("OrderStatus");
								JSONObject merchantInfo = orderObj.getJSONObject("Merchantinfo");
								MerchantInfo mEntity = new MerchantInfo();
								mEntity.MerchantID = merchantInfo.getString("MerchantID");
								mEntity.MerchantName = merchantInfo.getString("MerchantName");
								mEntity.MerchantCompany = merchantInfo.getString("MerchantCompany");
								mEntity.MerchantPhoneNo = merchantInfo.getString("MerchantPhoneNo");
								mEntity.MerchantEmailID = merchantInfo.getString("MerchantEmailID");
								mEntity.MerchantWebsite = merchantInfo.getString("MerchantWebsite");
								mEntity.MerchantCurrency = merchantInfo.getString("MerchantCurrency");
								mEntity.Merchantcode = merchantInfo.getString("Merchantcode");
								oEntity.Merchantcode = merchantInfo.getString("Merchantcode");
								oEntity.Merchantinfo = mEntity;
								// The same MerchantInfo object is stored in both Merchantinfo and
								// merchant.
								oEntity.merchant = mEntity;
								JSONObject agentInfo = orderObj.getJSONObject("AgentInfo");
								AgentInfo aEntity = new AgentInfo();
								aEntity.AgentID = agentInfo.getString("AgentID");
								aEntity.AgentPhoneNo = agentInfo.getString("AgentPhoneNo");
								aEntity.AgentEmailID = agentInfo.getString("AgentEmailID");
								oEntity.AgentInfo = aEntity;

								JSONArray itemsarray = orderObj.getJSONArray("Items");

								for (int k = 0; k < itemsarray.length(); k++) {

									JSONObject itemObj = itemsarray.getJSONObject(k);

									OrdersItemEntity itemEntity = new OrdersItemEntity();

									itemEntity.ItemID = itemObj.getString("ItemID");
									itemEntity.MerchantItemID = itemObj.getString("MerchantItemID");
									// Each item takes its merchant id from the enclosing order's
									// merchant, not from the item JSON.
									itemEntity.MerchantID = mEntity.MerchantID;
									itemEntity.ItemName = itemObj.getString("ItemName");
									itemEntity.ItemAmount = itemObj.getString("ItemAmount");
									itemEntity.ItemQuantity = itemObj.getString("ItemQuantity");
									// The unit price gets the suffix KD appended, so "1.500"
									// becomes "1.500KD".
									itemEntity.ItemUnitPrice = itemObj.getString("ItemUnitPrice") + "KD";
									itemEntity.ItemCode = itemObj.getString("ItemCode");
									itemEntity.ItemDescription = itemObj.getString("ItemDescription");
									// Every parsed item is given status "1".
									itemEntity.ItemStatus = "1";
									// Only the URL of the first image is kept. An empty ItemImages
									// array leaves ItemImages at the entity's default.
									if (itemObj.getJSONArray("ItemImages").length() > 0) {
										itemEntity.ItemImages = itemObj.getJSONArray("ItemImages").getJSONObject(0).getString("itemImageURL");
									}
									oEntity.Items.add(itemEntity);
								}
								Orders.add(oEntity);
								if (GlobalState.LOG)
									Log.i("pendingOrdersCount", String.valueOf(Orders.size()));
							}
						}
						// The badge is rewritten once parsing ends, so it holds the
						// number of orders parsed. With three orders it is "3".
						sharedPreferences.put(Constant.BADGE, "" + Orders.size());
						prepareList();

					} else {
						String ErrorMsg = j.getString("OrdersStatusDescription");
						// A description with this prefix is treated as an empty result: the list
						// is hidden and the message view shows the translated text instead of a
						// dialog.
						if (ErrorMsg.startsWith("No orders available")) {
							expListView.setVisibility(View.GONE);
							TextView msg=(TextView)findViewById(R.id.msg);
							findViewById(R.id.msg).setVisibility(View.VISIBLE);
							String text=j.getString("OrdersStatusDescription");
							String translations =j.getString("Translations");
							// The text, its translations and the device language go through
							// uc.getStringOneIn to produce the displayed message.
							msg.setText(uc.getStringOneIn(text,translations,lang));
							Log.d("text",""+text);
							Log.d("text",""+translations);
							Log.d("text",""+lang);

						} else {
							uc.ShowErrorDialog(getResources().getString(
									R.string.ERRSomeProblemOccured), context);
						}
					}

				}
				else if (statusCode.equals(gs.SIGNOUTERRORCODE) || statusCode.equals(gs.INACTIVECODE) || statusCode.equals(gs.ConsecutiveError))
				{
					// The sign-out, inactive and consecutive-error codes from GlobalState open the
					// logout variant of the error dialog with the translated description.
					String text=statusObj.getString("statusdescription");
					String translations =statusObj.getString("Translations");
					ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(text,translations,lang), context);

				} else {

					// If statusdescription or Translations is missing, the catch falls back to the
					// generic problem message.
					try {

						String text=statusObj.getString("statusdescription");
						String translations =statusObj.getString("Translations");
						ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(text,translations,lang), context);
					} catch (Exception e) {
						e.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

					}
				}


				} catch (Exception e) {
				e.printStackTrace();

				// This catch covers a null or malformed reply and any missing key in the success
				// branch.
				uc.ShowErrorDialog(getResources().getString(
						R.string.ERRSomeProblemOccured), context);
			}
		} }

	@Override
	public void onBackPressed() {
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, and then
		// this activity finishes itself.
		Intent i=new Intent(OrdersActivity.this,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		super.onBackPressed();
	}


}
