/*
 * Shows the bills already recorded for one travel-and-expense entry and lets the user go on to add
 * another. The entry and its month come from the static travelInfo and month fields, which another
 * screen must set before this activity starts. onCreate wires the views, enqueues a bill fetch
 * keyed by the entry's travel key, and fills the read-only header fields. When the response
 * arrives, the callback either shows the empty layout or swaps in a new adapter over the returned
 * list. Both buttons start another screen and then finish this one.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sfm.app.tne.common.adapter.BillAdapter;
import app.model.BillItem;
import sfm.app.tne.common.data.ExpenseApi;
import app.model.ExpenseItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class AddBilllList extends Activity implements View.OnClickListener {

    RecyclerView recyclerView;
    EditText monthField, companyNameField, costCenterField;
    LinearLayout listLayout;
    RelativeLayout emptyLayout;
    BillAdapter adapter;
    ImageView backButton;
    TextView teCodeView;
    Button addBillButton;
    ProgressDialog progressDialog;
    /**
     * Starts empty so the first adapter has a list to wrap before the response arrives. The
     * response replaces this reference rather than filling the list.
     */
    List<BillItem> items = new ArrayList<>();

    /**
     * These are static and are read by populateFields and loadBills. If nothing assigns them
     * first, their defaults of an empty entry and an empty month are what the screen uses.
     */
    public static ExpenseItem travelInfo = new ExpenseItem();
    public static String month = "";
    public static boolean refreshNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_expense_activity);

        initViews();
        populateFields();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        monthField = (EditText) findViewById(R.id.month_et);
        companyNameField = (EditText) findViewById(R.id.company_name_et);
        costCenterField = (EditText) findViewById(R.id.cost_center_et);
        teCodeView = (TextView) findViewById(R.id.call_no);
        addBillButton = (Button) findViewById(R.id.add_bill_btn);

        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addBillButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // This only enqueues the request. Retrofit posts the callback to the main thread, so it
        // runs after onCreate has finished setting up the adapter below.
        loadBills();

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        adapter = new BillAdapter(AddBilllList.this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void populateFields() {
        monthField.setText(month);
        companyNameField.setText(travelInfo.getDebitCompany());
        costCenterField.setText(travelInfo.getDebitCc());

        Log.e("vcTECode,iTravelKey" , travelInfo.getVcTeCode()+travelInfo.getTravelKey());

        teCodeView.setText(travelInfo.getVcTeCode());

        // The header values are shown for reference. Disabling the fields keeps the user from
        // editing them.
        monthField.setEnabled(false);
        companyNameField.setEnabled(false);
        costCenterField.setEnabled(false);
    }

    public void loadBills() {
        progressDialog.show();

        // Sends the entry's travel key, the fixed string "25" and the token held by the app's
        // session manager.
        Call<List<BillItem>> call = ExpenseApi.getInstance().fetchBills(travelInfo.getTravelKey(),
                "25",SFMApp.sessionManager.getToken());

        // call.request() builds the HTTP request without sending it, so the URL can be logged
        // before enqueue.
        Log.e("url", call.request().url().toString());

        call.enqueue(new Callback<List<BillItem>>() {
            @Override
            public void onFailure(Call<List<BillItem>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("Error", String.valueOf(t.getMessage()));
                Toast.makeText(AddBilllList.this, "Request Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<List<BillItem>> call, Response<List<BillItem>> response) {
                progressDialog.dismiss();
                // A null body, which Retrofit returns for non-success HTTP responses, skips both
                // branches and leaves the layouts as they were.
                items = response.body();

                if (items != null) {
                    if (items.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A fresh adapter is needed because the first one wraps the initial empty
                        // list. Assigning a new list to items does not change what that adapter
                        // holds.
                        adapter = new BillAdapter(AddBilllList.this, items);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                intent = new Intent(this, TnEMainPage.class);
                break;
            case R.id.add_bill_btn:
                intent = new Intent(AddBilllList.this, AddBill.class).
                        putExtra("vcTECode", travelInfo.getVcTeCode());
                break;
            default:
                // Any other view returns here, so intent is never null when startActivity runs.
                return;
        }
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one. finish then removes this screen from the back stack.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }
}
