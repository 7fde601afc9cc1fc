/*
 * Shows the signed-in employee's leave records: the leave-list endpoint is called with the
 * session's employee key and auth token, and the result fills a recycler or, when empty, an
 * empty-state layout. The request is queued before initViews binds the first adapter to the empty
 * items list, and the Retrofit callback later swaps in an adapter over the returned list. Typing
 * in the search box filters the current adapter. Back returns to the leave menu with
 * reorder-to-front and closes this screen.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LeaveAdapter;
import sfm.app.tne.common.data.ExpenseApi;
import app.model.LeaveItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ViewLeave extends Activity implements View.OnClickListener {

    RecyclerView recyclerView;
    RelativeLayout emptyLayout;
    EditText searchEdit;
    ImageView backButton;
    LinearLayout listLayout;
    LeaveAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Bound by the first adapter while empty; a successful response reassigns this field to the
     * returned list.
     */
    List<LeaveItem> items=new ArrayList<>();

    private void initViews() {

        recyclerView = findViewById(R.id.recycler);
        searchEdit = findViewById(R.id.searchEt);
        listLayout = findViewById(R.id.list_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(this);

        progressDialog =new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // The user can dismiss the spinner with back, but the queued request still completes and
        // its callback still runs.
        progressDialog.setCancelable(true);

        loadLeaves();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LeaveAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked before filtering, so a keystroke with no adapter bound is skipped
                // instead of throwing.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void loadLeaves()  {

        progressDialog.show();

        // Keyed by employee, unlike the leave-type request on the selection screen, which is keyed
        // by company.
        Call<List<LeaveItem>> apiCall = ExpenseApi.getInstance().getLeaveList(
                SFMApp.sessionManager.getEmpKey(), SFMApp.sessionManager.getAuthToken());
        Log.e("url", apiCall.request().url().toString());

        apiCall.enqueue(new Callback<List<LeaveItem>>() {

            @Override
            public void onFailure(Call<List<LeaveItem>> call, Throwable t) {
                //something went wrong.
                progressDialog.dismiss();
                // A failed call leaves the list and empty-state layouts as they were; only the
                // spinner closes.
                Log.e("Error",String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<List<LeaveItem>> call, Response<List<LeaveItem>> response) {

                progressDialog.dismiss();

                // A non-success status gives a null body, which skips every branch below and
                // leaves the screen unchanged.
                items = response.body();

                if (items != null) {
                    if (items.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A new adapter over the returned list replaces the one built on the empty
                        // initial list; the search watcher then filters this new one.
                        adapter = new LeaveAdapter(ViewLeave.this,items);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the back arrow is wired to this listener; other ids fall through without action.
        if (view.getId() == R.id.btn_back) {
            Intent intent = new Intent(this, LeaveMainPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_leave);
        initViews();
    }
}
