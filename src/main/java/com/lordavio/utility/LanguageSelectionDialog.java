/*
 * Shows a full-screen dialog offering three languages through LanguageListAdapter. Tapping a row
 * makes Lang map the position to a language code, and setLanguage stores that code in
 * SecurePreferences and switches the resources' locale. The first flag then decides whether
 * MainActivity is restarted and the calling activity finished, or the dialog is only dismissed.
 * The cancel button is always shown and only dismisses.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.lordavio.wallet.Constant;

import java.util.Locale;

public class LanguageSelectionDialog extends Dialog implements android.view.View.OnClickListener {

    Activity activity;
    Dialog dialog;
    GlobalState gs;
    Button cancel;
    Boolean first;
    /**
     * These three arrays are parallel, and their order must match the position-to-code mapping in
     * Lang.
     */
    String[] listLang = {"English", "العربية", "Francais"};
    String[] listLangCode = {"en", "ar", "fr"};
    int[] images = {R.drawable.lang_btn_en, R.drawable.lang_btn_ar, R.drawable.lang_btn_fr};
    String lang;


    public LanguageSelectionDialog(Activity a, Boolean first) {
        super(a);
        this.activity = a;
        this.first = first;
        gs = GlobalState.GetGlobalState();
        // Starts as the current locale's language so the adapter can tick the active one; Lang
        // overwrites it on selection.
        lang = a.getResources().getConfiguration().locale.getLanguage();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country_list_popup1);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(activity.getResources().getString(R.string.changeLanguage));
        cancel = (Button) findViewById(R.id.cancel);

        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);

        LanguageListAdapter sAdapter = new LanguageListAdapter(activity, R.layout.country_tab1, listLang, images, listLangCode);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(sAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

                ImageView select = (ImageView) view.findViewById(R.id.selection);
                select.setImageResource(R.drawable.success_symbol);
                Lang(position);

            }

        });
    }

    /**
     * Positions 0, 1 and 2 map to "en", "ar" and "fr". Any other position changes no language but
     * still restarts or dismisses below.
     */
    public void Lang(int position) {
        if (position == 0) {
            lang = "en";
            setLanguage(activity, lang);
        } else if (position == 1) {
            lang = "ar";
            setLanguage(activity, lang);
        } else if (position == 2) {
            lang = "fr";
            setLanguage(activity, lang);
        }

        // Views already on screen keep their old text until recreated, so outside the first-run
        // case MainActivity is restarted with NEW_TASK, required when starting from the base
        // context. The caller is then finished.
        if (!first) {
            Intent intent = new Intent(activity.getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.getBaseContext().startActivity(intent);
            activity.finish();
        } else
            dismiss();

    }

    /**
     * Static and needing only a Context, so it can be used without the dialog. The choice is
     * persisted first, then applied to the context's resources.
     */
    public static void setLanguage(Context context, String lang) {
        GlobalState gs = GlobalState.GetGlobalState();
        SecurePreferences securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        securePreferences.put(Constant.Language, lang);

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Example: "ar" becomes new Locale("ar"), a language-only locale, so resource lookups that
        // follow resolve against Arabic resources where they exist.
        configuration.locale = new Locale(lang);
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button's ID leads to dismissal; other IDs are ignored.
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
