package com.lordavio.wallet;

import android.content.Context;

import com.lordavio.model.CountriesEntity;
import com.lordavio.utility.CountryListAdapter;

import java.util.List;

/**
 * Country rows for picking the mobile number's dial code; the rows are CountryListAdapter's.
 */
public class CountryMSDINAdapter extends CountryListAdapter {

    public CountryMSDINAdapter(Context context, int textViewResourceId, List<CountriesEntity> list) {
        super(context, textViewResourceId, list);
    }
}
