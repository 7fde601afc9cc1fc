/*
 * Leave-type picker: it asks the leave API for the company's leave types with the session's
 * company key and auth token, then shows them in a recycler or, for an empty result, an
 * empty-state layout. initViews starts the request before it builds the first adapter over the
 * still-empty items list. Retrofit delivers the callback later on the main thread, where a
 * non-empty result replaces that adapter. The search box filters whichever adapter is current on
 * every keystroke, and back returns to the leave application screen.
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

import app.adapter.LeaveListAdapter;
import sfm.app.tne.common.data.ExpenseApi;
import app.model.LeaveItem;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists leave types fetched for the user's company, filtered live by the search box.
 */
public class LeaveTypeSelection extends Activity implements View.OnClickListener {

    RecyclerView recyclerView;
    RelativeLayout emptyLayout;
    EditText searchEdit;
    ImageView backButton;
    LinearLayout listLayout;
    LeaveListAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Starts empty so the first adapter has a list to bind; onResponse later points this field at
     * the list Retrofit returned instead of filling this one.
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
        // Cancelable, so the user can dismiss the spinner with back while the request is still
        // running; nothing here cancels the request itself.
        progressDialog.setCancelable(true);

        loadLeaveTypes();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LeaveListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter held at the time of the keystroke; after a response swaps
                // adapters, later keystrokes go to the new one.
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void loadLeaveTypes()  {

        progressDialog.show();
        Call<List<LeaveItem>> apiCall = ExpenseApi.getInstance().getLeaveTypes(SFMApp.sessionManager.getCompanyKey(),
                SFMApp.sessionManager.getAuthToken());
        Log.e("url",apiCall.request().url().toString());

        // enqueue returns at once; one of the two callbacks below later dismisses the spinner.
        apiCall.enqueue(new Callback<List<LeaveItem>>() {

            @Override
            public void onFailure(Call<List<LeaveItem>> call, Throwable t) {
                //something went wrong.
                progressDialog.dismiss();
                // On failure the list and empty layouts keep their current visibility; only the
                // spinner is closed and the message logged.
                Log.e("Error",String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<List<LeaveItem>> call, Response<List<LeaveItem>> response) {
                
                progressDialog.dismiss();

                // Retrofit gives a null body when the server answers with a non-success status, in
                // which case nothing below runs and the views stay as they were.
                items = response.body();

                if (items != null) {
                    if (items.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A fresh adapter is built on the returned list rather than updating the
                        // first one, which was bound to the empty initial list.
                        adapter = new LeaveListAdapter(LeaveTypeSelection.this,items);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View view) {

        // Only the back arrow is registered with this listener, so any other view id is ignored.
        if (view.getId() == R.id.btn_back) {
            Intent intent = new Intent(this, ApplyForLeave.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_type_selection);
        initViews();
    }
}
