/*
 * Shows a full-screen dialog listing the countries in gs.CheckForUpdate.countries through
 * CountryListAdapter. When the user taps a row, the chosen country's English name is compared with
 * the stored CCountryName. If the names differ, every field of that country plus its list position
 * is saved to SecurePreferences, and the position is also set on GlobalState. The first flag then
 * decides whether MainActivity is restarted or the dialog is only dismissed. The close flag only
 * controls whether the cancel button is shown and wired.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.CountriesEntity;
import com.lordavio.wallet.Constant;

import java.util.List;

public class CountrySelectedDialog extends Dialog implements android.view.View.OnClickListener {

    Activity activity;
    Dialog dialog;
    GlobalState gs;
    Button cancel;
    List<CountriesEntity> item;
    boolean close, first;

    public CountrySelectedDialog(Activity a, List<CountriesEntity> i, boolean close, boolean first) {
        super(a);
        this.activity = a;
        this.item = i;
        this.close = close;
        this.first = first;
        gs = GlobalState.GetGlobalState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects the request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country_list_popup1);
        // Applied after the content is set, this stretches the dialog window to fill the screen in
        // both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(activity.getResources().getString(R.string.changeCountry));
        cancel = (Button) findViewById(R.id.cancel);
        // With close false the cancel button is hidden, leaving the list as the only on-screen way
        // out.
        if (close) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(this);
        } else
            cancel.setVisibility(View.GONE);
        CountryListAdapter sAdapter = new CountryListAdapter(activity, R.layout.country_tab1, gs.CheckForUpdate.countries);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(sAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

                // Ticks the tapped row at once as feedback; other rows' ticks are left alone
                // because the dialog closes or the activity restarts right after.
                ImageView select = (ImageView) view.findViewById(R.id.selection);
                select.setImageResource(R.drawable.success_symbol);
                SecurePreferences securePreferences = new SecurePreferences(activity, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
                String CName = securePreferences.getString(Constant.CCountryName);

                // Choosing the country that is already stored writes nothing and just dismisses.
                if (!CName.equals(gs.CheckForUpdate.countries.get(position).CountryName)) {

                    securePreferences.put(Constant.CCountryID, gs.CheckForUpdate.countries.get(position).CountryID);
                    securePreferences.put(Constant.CCountryTwoLetterCode, gs.CheckForUpdate.countries.get(position).CountryTwoLetterCode);
                    securePreferences.put(Constant.CCountryThreeLetterCode, gs.CheckForUpdate.countries.get(position).CountryThreeLetterCode);
                    securePreferences.put(Constant.CCountryName, gs.CheckForUpdate.countries.get(position).CountryName);
                    securePreferences.put(Constant.CCountryNameAr, gs.CheckForUpdate.countries.get(position).CountryNameAr);
                    securePreferences.put(Constant.CCountryNameFr, gs.CheckForUpdate.countries.get(position).CountryNameFr);
                    securePreferences.put(Constant.CCountryISDCode, gs.CheckForUpdate.countries.get(position).CountryISDCode);
                    securePreferences.put(Constant.CCode, gs.CheckForUpdate.countries.get(position).Code);
                    securePreferences.put(Constant.CImage, gs.CheckForUpdate.countries.get(position).Image);
                    // The position is an index into gs.CheckForUpdate.countries, so it only
                    // identifies the same country while that list keeps its order.
                    securePreferences.put(Constant.CPosition, String.valueOf(position));
                    gs.CPosition = position;

                    // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the base
                    // context rather than an Activity. CLEAR_TOP plus finish() then leave a fresh
                    // MainActivity that reads the new country.
                    if (!first) {
                        Intent intent = new Intent(activity.getBaseContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.getBaseContext().startActivity(intent);
                        activity.finish();
                    } else
                        dismiss();
                } else
                    dismiss();
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed here; any other ID is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
