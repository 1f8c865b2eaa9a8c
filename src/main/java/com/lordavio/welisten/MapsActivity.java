/*
 * Shows the contact layout for the country entry at gs.CPosition in the shared GlobalState, with
 * rules that hide the fax row and a second media row when their value is the text "null". onCreate
 * binds the layout, requests the map asynchronously and fills rows through init; onMapReady
 * centers and marks the map. Taps route through onClick: email opens a mail chooser, phone goes
 * through askPermission, and the media row checks contacts permissions before CallWhatsappContact.
 * Answers to permission requests come back to onRequestPermissionsResult under code 1 for calls
 * and 102 for contacts, which resumes the matching action once granted.
 */
package com.lordavio.welisten;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.UtilityClass;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,View.OnClickListener 
{
	/**
	 * Assigned from the callback in onMapReady and null until then.
	 */
	private GoogleMap mMap;
	Context context;
	GlobalState gs;
	UtilityClass uc;
	//map
	String latitude ,longitude;
	/**
	 * Request code for the CALL_PHONE request; onRequestPermissionsResult matches on it.
	 */
	final int REQUEST_READ_PHONE_STATE=1;
		@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		context=this;
		uc=new UtilityClass();
		// Must be set before init runs, since init and the later map callback both index into this
		// singleton's country list.
		gs=GlobalState.GetGlobalState();
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		init();
	}
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		try
		{
			// These log lines run only when gs.LOG is set.
			if(gs.LOG)Log.i("LONGITUTE_position",""+gs.CPosition);
			latitude  = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Latitude;
			longitude  = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Longitude;
			if(gs.LOG)Log.i("LONGITUTE",""+longitude);
			if(gs.LOG)Log.i("LATITUTE",""+latitude);
			 mMap = googleMap;
			 // A null or non-numeric coordinate throws here; the catch logs it, and the map keeps
			 // its default camera with no marker. For "12.5" and "77.6" the camera centers there,
			 // then animates to zoom level 16.
			 CameraUpdate center=
		                CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude),
		                                                         Double.parseDouble(longitude)));
		     CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);

		     mMap.moveCamera(center);
		     mMap.animateCamera(zoom);
		     
		     		double mylat=Double.parseDouble(latitude);
					double mylng=Double.parseDouble(longitude);
					LatLng mylatlng=new LatLng(mylat, mylng);
					mMap.addMarker(new MarkerOptions().position(mylatlng).title("Acme Group").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		        }
	        catch(Exception ion)
	        {
	        	ion.printStackTrace();
	        	if(gs.LOG)Log.i("ion_ERROR",""+ion.toString());
	        }
	}
	/**
	 * CLEAR_TOP with SINGLE_TOP drops activities above an existing MainActivity and reuses that
	 * instance instead of starting a new one.
	 */
	public void Home(View v)
	{
		Intent intent=new Intent(context, MainActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    context.startActivity(intent);	
	}
	void init()
	{
		
		TextView phone=(TextView)findViewById(R.id.phone);
		TextView fax=(TextView)findViewById(R.id.fax);
		TextView email=(TextView)findViewById(R.id.email);
		// relFax and line are the fax row's container and separator, and relWhatsapp and linew are
		// the media row's; each pair is hidden together so no stray divider remains.
		RelativeLayout relFax= (RelativeLayout) findViewById(R.id.relFax);
		View line=findViewById(R.id.line);
		
		TextView txtWhatsapp= (TextView) findViewById(R.id.txtWhatsapp);
		RelativeLayout relWhatsapp= (RelativeLayout) findViewById(R.id.relWhatsapp);
		View linew=findViewById(R.id.linew);
		
		// An empty Phone1 dims the row to half opacity and attaches no listener, so tapping it
		// never reaches askPermission.
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1.isEmpty())
		{
			phone.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1);	
			phone.setOnClickListener(this);
		}
		else
			phone.setAlpha(0.5f);
		
		
		// Two cases: Phone2 equal to "null" ignoring case, for example "NULL", hides the whole fax
		// row and its separator, while an empty string keeps the row visible but dimmed. Any other
		// value is shown as text without a click listener.
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone2.equalsIgnoreCase("null"))
		{
			if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone2.isEmpty())
			{
				fax.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone2);
			}
			else
				fax.setAlpha(0.5f);
		}
		else
		{
			relFax.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1.isEmpty())
		{
			email.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1);	
			email.setOnClickListener(this);
		}
		else
			email.setAlpha(0.5f);
		
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1.isEmpty())
		{
			email.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1);	
			email.setOnClickListener(this);
		}
		else
			email.setAlpha(0.5f);
		
		// Same two-case rule as the fax row: the literal "null" hides relWhatsapp and linew, an
		// empty string dims the text, and only a real value gets a listener that routes taps to
		// the txtWhatsapp case of onClick.
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.OtherMediaURL1.equalsIgnoreCase("null"))
		{
			if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.OtherMediaURL1.isEmpty())
			{
				txtWhatsapp.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.OtherMediaURL1);	
				txtWhatsapp.setClickable(true);
				txtWhatsapp.setOnClickListener(this);
			}
			else
				txtWhatsapp.setAlpha(0.5f);
		}
		else
		{
			relWhatsapp.setVisibility(View.GONE);
			linew.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v)
	{
	    switch(v.getId())
	    {
		case R.id.email:
			
				String email=gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1;
				

				 // A one-element recipient array carries EmailID1 as EXTRA_EMAIL; the body starts
				 // with three blank lines before the fixed sign-off, and the chooser lets the user
				 // pick a mail app.
				 String[] recipients = new String[]{
				          email,
				          };
				          // Make the Intent ACTION_SEND
				          Intent message = new Intent(Intent.ACTION_SEND);

				          message.setData(Uri.parse("mailto:")); 	
				          message.setType("text/plain"); 	

				              	

				          // And give it a subject
				          message.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

				          // and the recipient
				          message.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

				          // And an email message
				          message.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\nFrom Acme Pay");

				          // No mail client may be available to handle the intent
				          try
				          {
				            // the user can choose the email client
				            context.startActivity(Intent.createChooser(message, "Send mail..."));
				            if(gs.LOG)Log.i("Finished se.", "");
				          }
				          catch (android.content.ActivityNotFoundException ex)
				          {
				        	  ex.printStackTrace();
				          }
			  break;
		case R.id.phone:
					askPermission();
			break;
			
		case R.id.txtWhatsapp:
			
			try 
			{
				// On Android M and above both READ_CONTACTS and WRITE_CONTACTS must be held; if
				// either is missing, both are requested under code 102 and CallWhatsappContact
				// waits for that answer. Below M it runs at once.
				int permissionCheckLocation = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.READ_CONTACTS);
				int permissionCheckLocation1 = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.WRITE_CONTACTS);
				String[] PERMISSIONS_Location = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
				
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				{
					if(permissionCheckLocation!=PackageManager.PERMISSION_GRANTED || permissionCheckLocation1!=PackageManager.PERMISSION_GRANTED )
					{
						ActivityCompat.requestPermissions(MapsActivity.this, PERMISSIONS_Location, 102);
					}
					else 
					{
						CallWhatsappContact();
					}
				}
				else
				{
					CallWhatsappContact();
				}
			}
			catch (Exception e)
			{
				try
				{
					e.printStackTrace();
				}
				catch (Exception e2) 
				{
					e2.printStackTrace();
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Receives the answer to a request sent from this activity. An empty grantResults, as when
	  * the request is cancelled, fails both grant checks, so nothing further happens apart from
	  * the rationale check for code 1.
	  */
	 @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults)
	 {
			switch (requestCode)
			{
			case REQUEST_READ_PHONE_STATE:
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		        {
		        	 // CALL_PHONE is checked again after the grant; if it is still not held the
		        	 // request is sent again under code 1, otherwise Phone1 is dialled with
		        	 // ACTION_CALL.
		        	 int permissionCheckLocation = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.CALL_PHONE);
		        	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			        {
		        		String[] PERMISSIONS_Location = {Manifest.permission.CALL_PHONE};
						if(permissionCheckLocation!=PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(MapsActivity.this, PERMISSIONS_Location, REQUEST_READ_PHONE_STATE);
						}
						else 
						{
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1));
							context.startActivity(intent);
						}
			        }
		        	else
		        	{
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1));
						context.startActivity(intent);
		        	}
		        } 
		        else if (ActivityCompat.shouldShowRequestPermissionRationale(MapsActivity.this, Manifest.permission.CALL_PHONE))
		        {
		            //Permission denied, and the system still offers the question: ask again
		        	askPermission();
		        }
		        break;
		        case 102:
		        	// Only grantResults[0] is checked, which belongs to READ_CONTACTS, the first
		        	// entry of the array sent with code 102.
		        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			        {
						CallWhatsappContact();
					}
				break;

			default:
				break;
		    }
			
		}
	   /**
	    * On Android M and above without CALL_PHONE, the answer returns to
	    * onRequestPermissionsResult under code 1. A denial there calls this method again, which
	    * sends a new request, unless the system no longer shows the question.
	    */
	   void askPermission()
		 {
			 try
				{	
					int permissionCheckLocation = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.CALL_PHONE);
					String[] PERMISSIONS_Location = {Manifest.permission.CALL_PHONE};
					
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
					{
						if(permissionCheckLocation!=PackageManager.PERMISSION_GRANTED)
						{
							ActivityCompat.requestPermissions(MapsActivity.this, PERMISSIONS_Location, REQUEST_READ_PHONE_STATE);
						}
						else 
						{
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"+gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1));
							context.startActivity(intent);	
						
						}
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1));
						context.startActivity(intent);	
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
	   /**
	    * Searches the contacts Data table for a row whose DATA1 equals OtherMediaURL1 with a fixed
	    * suffix appended, so "12345" is looked up as "12345" followed by that suffix. A match
	    * opens that data row; no match shows a dialog offering to create a contact for the number.
	    * Any exception along the way is caught and printed.
	    */
	   private void CallWhatsappContact()
	   {

		try {
	
		    // check whether contact already exists
			String myWAID  = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.OtherMediaURL1 + "@s.whatsapp.net";
		    Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
		    		new String[]{ ContactsContract.Data._ID},// columns
		    		ContactsContract.Data.DATA1 + "=?", // selection
		    				new String[] { myWAID },  // selection args
		    				null); // sort order
		    // moveToFirst places the cursor on the first match, so getString(0) reads its _ID, the
		    // only projected column. With several matches only the first is used; with none, the
		    // else branch runs without reading a row.
		    cursor.moveToFirst();
		    if (cursor.getCount() > 0) //exisitng contacts
		    {
		       
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + cursor.getString(0)));
		        cursor.close();
		        startActivity(intent);
		    }
		    else  //add a new contact if the contact is not found on the database
		    {
		    	// Closed here as well, since this branch never reads from the cursor.
		    	cursor.close();
		    	
		    	//custom dialog
				final Dialog dialog = new Dialog(MapsActivity.this);
				// Drops the title bar so only the whatapp_popup layout shows.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.whatapp_popup);
				
				// set the custom dialog components - text and buttons
				TextView text = (TextView) dialog.findViewById(com.lordavio.activity.R.id.text);
				text.setText(getResources().getText(R.string.whatsappmessage));
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				// if cancel is clicked, close the custom dialog
				cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						
					}
				});
				// OK reads OtherMediaURL1 at the time of the tap and builds "tel:+" plus that
				// value, so "12345" gives "tel:+12345". SHOW_OR_CREATE_CONTACT with FORCE_CREATE
				// set makes the contacts app create a new contact without first asking when no
				// existing contact matches the number.
				ok.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
				                Uri.parse("tel:" + "+" + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.OtherMediaURL1));
					intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
					startActivity(intent);
					}
				});
				dialog.show();
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	   }

}
