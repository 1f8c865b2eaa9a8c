/*
 * Shows contact details and a map location for one country entry held in the shared GlobalState
 * singleton, always read as gs.CheckForUpdate.countries.get(gs.CPosition).cbi. onCreate loads the
 * layout, fetches that singleton, asks the map fragment for its map asynchronously and fills the
 * text rows through init. onMapReady later centers the camera on the entry's coordinates and drops
 * a marker. Tapping the email row opens a mail chooser, and tapping the phone row goes through
 * askPermission before a call is placed.
 */
package com.lordavio.welisten;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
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

public class ContactUs extends FragmentActivity implements View.OnClickListener,OnMapReadyCallback
 {
	/**
	 * Set to this activity in onCreate and used to start every intent here.
	 */
	Context context;
	GlobalState gs;
	UtilityClass uc;
	
	//map
	private GoogleMap map;
	/**
	 * Coordinates as strings, copied from the country entry in onMapReady and parsed there.
	 */
	String latitude ,longitude;
	
	/**
	 * Request code 1, passed when asking for CALL_PHONE.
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
		// singleton's country list at gs.CPosition.
		gs=GlobalState.GetGlobalState();
		SupportMapFragment mapFragment = (SupportMapFragment) ContactUs.this.getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(ContactUs.this);
		init();
	}
	/**
	 * CLEAR_TOP with SINGLE_TOP drops any activities above an existing MainActivity and reuses
	 * that instance rather than stacking a new one.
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
		
		// An empty value leaves the row dimmed to half opacity with no click listener, so tapping
		// it does nothing; the fax row only ever gets text, never a listener.
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1.isEmpty())
		{
			phone.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1);	
			phone.setOnClickListener(this);
		}
		else
			phone.setAlpha(0.5f);
		
		
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone2.isEmpty())
		{
			fax.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone2);
		}
		else
			fax.setAlpha(0.5f);
		
		
		if(!gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1.isEmpty())
		{
			email.setText(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1);	
			email.setOnClickListener(this);
		}
		else
			email.setAlpha(0.5f);
	}
	@Override
	public void onMapReady(GoogleMap map) 
	{
		try
		{
			this.map = map;
			// Double.parseDouble throws on a null or non-numeric string, and the catch then leaves
			// the map at its default camera with no marker. For "12.5" and "77.6" the camera jumps
			// to that point and then animates to zoom level 16.
			latitude  = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Latitude;
			longitude  = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Longitude;
			CameraUpdate center=
					CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(latitude),
		                                                         Double.parseDouble(longitude)));
			CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);

			this.map.moveCamera(center);
			// moveCamera centers at once; animateCamera then zooms to level 16 around that center.
			this.map.animateCamera(zoom);
			
			double mylat=Double.parseDouble(latitude);
			double mylng=Double.parseDouble(longitude);
			LatLng mylatlng=new LatLng(mylat, mylng);
			this.map.addMarker(new MarkerOptions().position(mylatlng).title("Acme Group").icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v)
	{
	    switch(v.getId())
	    {
		case R.id.email:
			String email=gs.CheckForUpdate.countries.get(gs.CPosition).cbi.EmailID1;
			 // A one-element recipient array carries EmailID1 as EXTRA_EMAIL; the body starts with
			 // three blank lines so the user types above the fixed sign-off.
			 String[] recipients = new String[]{
			          email,
			          };
			          // Make the Intent ACTION_SEND
			          Intent message = new Intent(Intent.ACTION_SEND);

			          message.setData(Uri.parse("mailto:")); 	
			          message.setType("text/plain"); 	

			              	

			          // And give it a subject
			          message.putExtra("android.intent.extra.SUBJECT", "");

			          // and the recipient
			          message.putExtra("android.intent.extra.EMAIL", recipients);

			          // And an email message
			          message.putExtra("android.intent.extra.TEXT", "\n\n\nFrom Acme Wallet");

			          // No mail client may be available to handle the intent
			          try
			          {
			            // the user can choose the email client
			            context.startActivity(Intent.createChooser(message, "Send mail..."));

			          }
			          catch (android.content.ActivityNotFoundException ex)
			          {
			        	  ex.printStackTrace();
			          }
			break;
		case R.id.phone:
				askPermission();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * On Android M and above, when CALL_PHONE is not yet granted this only sends the request with
	  * code 1 and returns, so no call starts on that tap; the call is placed only when the grant
	  * is already held. Below M the runtime check is skipped and ACTION_CALL dials Phone1
	  * directly. Any exception from starting the call is caught and printed.
	  */
	 void askPermission()
	 {
		 try
			{	
				int permissionCheckLocation = ContextCompat.checkSelfPermission(ContactUs.this, Manifest.permission.CALL_PHONE);
				String[] PERMISSIONS_Location = {Manifest.permission.CALL_PHONE};
				
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
				{
					if(permissionCheckLocation!=PackageManager.PERMISSION_GRANTED)
					{
						ActivityCompat.requestPermissions(ContactUs.this, PERMISSIONS_Location, REQUEST_READ_PHONE_STATE);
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
}
