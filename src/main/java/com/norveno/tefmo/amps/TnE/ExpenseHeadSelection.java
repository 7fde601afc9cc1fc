/*
 * Lists the expense heads of one group and lets the user filter them by search text. The group
 * comes from the static groupCode, which must be set before this activity starts. onCreate builds
 * the views, enqueues the fetch for that group and attaches an adapter over an empty list. The
 * response callback then swaps in an adapter over the returned heads. The screen reuses the
 * expense_group layout, so it shows the same search field, list and empty view as the group
 * screen.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.app.ProgressDialog;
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

import app.adapter.BillPickerAdapter;
import app.model.BillItem;
import sfm.app.tne.common.data.ExpenseApi;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ExpenseHeadSelection extends Activity implements View.OnClickListener {

    /**
     * Defaults to empty and is read only when loadHeads builds its request. Changing it while this
     * screen is open has no effect until the next load.
     */
    public static String groupCode = "";
    RecyclerView recyclerView;
    EditText searchField;
    LinearLayout listLayout;
    RelativeLayout emptyLayout;
    BillPickerAdapter adapter;
    ImageView backButton;
    ProgressDialog progressDialog;
    List<BillItem> heads = new ArrayList<>();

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

        // This only enqueues the request. The callback runs later on the main thread, after the
        // adapter below is attached.
        loadHeads();

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        adapter = new BillPickerAdapter(ExpenseHeadSelection.this, heads);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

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
                // Filters whichever adapter the field holds at the moment of typing, so after the
                // response arrives the search applies to the fetched heads.
                adapter.getFilter().filter(s);
            }
        });
    }

    public void loadHeads() {
        progressDialog.show();

        // The group code comes first, followed by the fixed strings "0", "25" and "0", then the
        // session token.
        Call<List<BillItem>> call = ExpenseApi.getInstance().fetchHeads(groupCode, "0",
                "25", "0", SFMApp.sessionManager.getToken());

        Log.e("url", call.request().url().toString());

        call.enqueue(new Callback<List<BillItem>>() {
            @Override
            public void onFailure(Call<List<BillItem>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("Error", String.valueOf(t.getMessage()));
                Toast.makeText(ExpenseHeadSelection.this, "Request Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<List<BillItem>> call, Response<List<BillItem>> response) {
                progressDialog.dismiss();
                // With a null body, for example from a non-success response, neither branch runs
                // and the layouts stay unchanged.
                heads = response.body();

                if (heads != null) {
                    if (heads.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // Replaces the adapter because the one from initViews still wraps the
                        // original empty list.
                        adapter = new BillPickerAdapter(ExpenseHeadSelection.this, heads);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // No activity is started here. Finishing alone removes this screen and reveals
                // whatever lies below it on the task stack.
                finish();

                break;
        }
    }
}
