package com.lordavio.utility;

import android.content.Context;

import com.lordavio.model.ZakatProjectEntity;

import java.util.List;

/**
 * Rows show each project's name, translated to the device language when a translation exists.
 */
public class ZakatProjectAdapter extends TextRowAdapter<ZakatProjectEntity> {
	UtilityClass uc;
	String lang;

	public ZakatProjectAdapter(Context context, int textViewResourceId, List<ZakatProjectEntity> list) {
		super(context, textViewResourceId, list);
		uc = new UtilityClass();
		lang = context.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	String text(ZakatProjectEntity item) {
		return uc.getString(item.Translations, item.ProjectName, lang);
	}
}
