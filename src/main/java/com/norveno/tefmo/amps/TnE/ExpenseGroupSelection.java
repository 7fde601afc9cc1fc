/*
 * Lists expense groups fetched from the server and lets the user narrow them with a search field.
 * onCreate sets up the views, enqueues the fetch and attaches an adapter over an initially empty
 * list. When the response arrives, a new adapter wraps the returned groups. Each change in the
 * search box goes to the filter of whichever adapter is current. Back reopens AddBill and closes
 * this screen.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillSelectionAdapter;
import app.model.BillItem;
import sfm.app.tne.common.data.ExpenseApi;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ExpenseGroupSelection extends Activity implements View.OnClickListener {

    RecyclerView recyclerView;
    EditText searchField;
    LinearLayout listLayout;
    RelativeLayout emptyLayout;
    BillSelectionAdapter adapter;
    ImageView backButton;
    ProgressDialog progressDialog;
    /**
     * Stays empty until the fetch returns. The response then replaces this reference, so the
     * adapter created in initViews never sees the fetched groups.
     */
    List<BillItem> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_group);

        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        searchField = (EditText) findViewById(R.id.searchEt);

        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // This only enqueues the request. The callback is posted to the main thread and runs after
        // initViews has attached the first adapter.
        loadGroups();

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        adapter = new BillSelectionAdapter(ExpenseGroupSelection.this, groups);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Only onTextChanged does any work. The other two methods are required by TextWatcher and
        // are left empty.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The adapter field is read on every keystroke, so once the response has swapped
                // adapters, filtering applies to the one on screen. Text typed before the response
                // arrives filters the initial empty adapter.
                adapter.getFilter().filter(s);
            }
        });
    }

    public void loadGroups() {
        progressDialog.show();

        // Sends the fixed strings "0" and "25" together with the session token. No value from this
        // screen feeds the request.
        Call<List<BillItem>> call = ExpenseApi.getInstance().fetchGroups("0",
                "25", SFMApp.sessionManager.getToken());

        // Logs the built URL without sending the request.
        Log.e("url", call.request().url().toString());


        call.enqueue(new Callback<List<BillItem>>() {
            @Override
            public void onFailure(Call<List<BillItem>> call, Throwable t) {
                progressDialog.dismiss();
                // Logs the failure and tells the user; the list and the empty layout are left as
                // they were.
                Log.e("Error", String.valueOf(t.getMessage()));
                Toast.makeText(ExpenseGroupSelection.this, "Request Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<List<BillItem>> call, Response<List<BillItem>> response) {
                progressDialog.dismiss();
                // A null body from a non-success response skips both branches, so the previous
                // layout stays visible.
                groups = response.body();

                if (groups != null) {
                    if (groups.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built because the one from initViews still wraps the
                        // original empty list.
                        adapter = new BillSelectionAdapter(ExpenseGroupSelection.this, groups);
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
            // Back returns to AddBill and closes this screen; any other clicked view does
            // nothing.
            case R.id.btn_back:
                intent = new Intent(this, AddBill.class);
                // REORDER_TO_FRONT reuses an existing AddBill instance if one is in the task
                // rather than creating another.
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
        }
    }
}
