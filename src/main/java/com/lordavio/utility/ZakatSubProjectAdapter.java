package com.lordavio.utility;

import android.content.Context;

import com.lordavio.model.ZakatSubProjectEntity;

import java.util.List;

/**
 * Rows show each sub-project's name, translated to the device language when a translation exists.
 */
public class ZakatSubProjectAdapter extends TextRowAdapter<ZakatSubProjectEntity> {
	UtilityClass uc;
	String lang;

	public ZakatSubProjectAdapter(Context context, int textViewResourceId, List<ZakatSubProjectEntity> list) {
		super(context, textViewResourceId, list);
		uc = new UtilityClass();
		lang = context.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	String text(ZakatSubProjectEntity item) {
		return uc.getString(item.Translations, item.SubProjectName, lang);
	}
}
