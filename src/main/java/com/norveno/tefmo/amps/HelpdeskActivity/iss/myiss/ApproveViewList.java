/*
 * Shows the leave items returned by getLeavesToApprove in a searchable list. initViews binds the
 * views, sets up a cancelable progress dialog, starts loadLeaves, and then attaches an adapter
 * over the still-empty leaves list so the screen can render before the reply arrives. loadLeaves
 * queries ExpenseApi with the session's employee key and client code. Its callback either installs
 * a new adapter built on the returned list or shows the empty layout when the list is empty. The
 * search box filters whichever adapter is current, and the back button returns to LeaveMainPage.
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
import android.widget.TextView;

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

public class ApproveViewList extends Activity implements View.OnClickListener {

    ImageView backButton;
    EditText searchEdit;
    RecyclerView leaveRecycler;
    LeaveAdapter leaveAdapter;
    TextView titleView;
    ProgressDialog progressDialog;
    RelativeLayout emptyLayout;
    LinearLayout listLayout;
    /**
     * Starts empty so the adapter built in initViews has a list to show. onResponse replaces this
     * reference with the response body rather than filling the existing list, so the first adapter
     * keeps pointing at the old empty list.
     */
    List<LeaveItem> leaves = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_leave);
        initViews();
    }


    private void initViews(){
        leaveRecycler = (RecyclerView) findViewById(R.id.recycler);
        searchEdit = (EditText) findViewById(R.id.searchEt);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        titleView.setText("Approve Leave");

        // Retrofit delivers enqueue callbacks later on the main thread, so the reply cannot arrive
        // before the adapter below is set up; onResponse then replaces that adapter.
        loadLeaves();

        //apply layout and adapter
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        leaveRecycler.setLayoutManager(layoutManager);

        leaveAdapter = new LeaveAdapter(this, leaves);
        leaveRecycler.setAdapter(leaveAdapter);
        leaveRecycler.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // After a successful load, this filters the adapter created in onResponse, not the
                // one created in initViews.
                if (leaveAdapter!=null)
                    leaveAdapter.getFilter().filter(s);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void loadLeaves() {
        progressDialog.show();
        // Both keys are read from the shared session manager when the call is built, so the
        // request uses whoever is signed in when the screen loads.
        Call<List<LeaveItem>> call = ExpenseApi.getInstance().getLeavesToApprove(SFMApp.sessionManager.getEmpKey(),SFMApp.sessionManager.getClientCode());
        Log.e("url", call.request().url().toString());
        // The call runs asynchronously; onFailure receives a failure throwable and onResponse receives
        // the response wrapper whose body() gives the parsed body.
        call.enqueue(new Callback<List<LeaveItem>>() {
            @Override
            public void onFailure(Call<List<LeaveItem>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("Error",String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<List<LeaveItem>> call, Response<List<LeaveItem>> response) {
                progressDialog.dismiss();
                // A null body, as Retrofit returns for a non-2xx reply, skips both branches below,
                // so the layouts stay as they were and only the dialog is dismissed.
                leaves = response.body();
                if (leaves != null) {
                    // An empty list hides the list layout, shows the empty layout and returns
                    // without touching the adapter.
                    if (leaves.size() == 0) {
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // A fresh adapter over the returned list is installed so that the search
                        // filter works on the server data.
                        leaveAdapter = new LeaveAdapter(ApproveViewList.this,leaves);
                        leaveRecycler.setAdapter(leaveAdapter);
                        leaveAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // REORDER_TO_FRONT brings an existing LeaveMainPage instance forward instead of
                // stacking a new one; finish then removes this screen.
                startActivity(new Intent(ApproveViewList.this, com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss.LeaveMainPage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
            default:
                break;
        }
    }
}
