/*
 * Lists the records in gs.RecordEntities and, when one is tapped, opens
 * UniversitySelectFeesPaymentActivity with that row's index. onCreate reads the intent extras into
 * fields. The click listener passes them on unchanged. The records themselves are not put in the
 * intent: both screens reach them through the GlobalState singleton.
 */
package com.lordavio.efinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.CompanyEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.RecordSelectionAdapter;
import com.lordavio.utility.UtilityClass;

public class RecordSelectionActivity extends Activity {
    ListView list;
    TelecomOperatorEntity UniversityInfo;
    String jsonobj;
    UtilityClass uc;
    GlobalState gs;
    int BillResponsesPosition;
    Button cancel;
    Context context;
    CompanyEntity ce;
    String Heading;
    String msisdn;
    VoucherServiceDetailEntity tse;
    Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_selection_page);
        context = this;
        uc= new UtilityClass();
        gs =GlobalState.GetGlobalState();
        Intent intent = getIntent();
        // If an extra is missing, getSerializableExtra and getStringExtra return null, and that
        // null is forwarded as it is when a row is tapped.
        UniversityInfo=(TelecomOperatorEntity) intent.getSerializableExtra("UniversityInfo");
        ce=(CompanyEntity)intent.getSerializableExtra("SelectedCompanyEntity");
        jsonobj=intent.getStringExtra("jsonobj");
        Heading=intent.getStringExtra("Heading");
        msisdn=intent.getStringExtra("msisdn");
        tse=(VoucherServiceDetailEntity)intent.getSerializableExtra("VoucherServiceDetailEntity");

        // setData must run after setContentView, because it looks up R.id.listView in that layout.
        setData();
    }

    public void Home(View v)
    {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and finishes the screens above it in
        // the task, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void setData()
    {
        if(gs.LOG)
            Log.i("RecordCount",String.valueOf(gs.RecordEntities.size()));
        list=(ListView)findViewById(R.id.listView);

        // The adapter is built on gs.RecordEntities itself, so the rows show that shared list as
        // it stands when this screen opens.
        RecordSelectionAdapter adapter_in = new RecordSelectionAdapter(context,R.layout.loyaltycard_tab,gs.RecordEntities);
        list.setAdapter(adapter_in);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BillResponsesPosition=position;

                Intent intent = new Intent(context, UniversitySelectFeesPaymentActivity.class);
                intent.putExtra("UniversityInfo",UniversityInfo);
                intent.putExtra("jsonobj",jsonobj);
                // Position is the tapped row's zero-based index in gs.RecordEntities. For example,
                // the third row sends 2.
                intent.putExtra("Position",BillResponsesPosition);
                intent.putExtra("msisdn",msisdn);
                intent.putExtra("VoucherServiceDetailEntity",tse);
                intent.putExtra("Heading",Heading);
                startActivity(intent);
            }
        });

    }

}
