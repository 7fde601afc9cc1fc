package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.ExpenseItem;
import app.model.StatusResponse;
import sfm.app.tne.common.data.ExpenseApi;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill screen of one travel entry: opened from AddBilllList with the entry's "vcTECode", it
 * opens the expense group and expense head pickers, which write their choice to the static
 * fields below and bring this screen back to the front. The bill date is picked within the
 * entry's month; Save posts the bill and returns to the entry's bill list.
 */
public class AddBill extends Activity implements View.OnClickListener {

    /**
     * Set by TravelExpenseAdapter before the bill list opens: the chosen travel entry and its
     * month as "MM/yyyy".
     */
    public static ExpenseItem travelEntry = new ExpenseItem();
    /**
     * Must be "MM/yyyy" for showDatePicker to limit the bill date to that month.
     */
    public static String expenseMonth = "";
    /**
     * Written by BillSelectionAdapter (group code and group key) and BillPickerAdapter (head and
     * head code).
     */
    public static String selectedExpenseGroup = "";
    public static String selectedExpenseGroupKey = "";
    public static String selectedExpenseHead = "";
    public static String selectedExpenseHeadCode = "";
    /**
     * True while this bill has no choice from a picker; the pickers clear it, so choices left over
     * from an earlier bill are cleared on resume and the new ones are kept.
     */
    public static boolean resetExpenseHead = true;

    /**
     * Set only in onCreate. A picker bringing this instance back does not change it.
     */
    String teCode = "";
    /**
     * Stays "" until a date is picked. saveBill refuses to save while it is empty.
     */
    String billDate = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    TextView teCodeView, monthView, expenseGroupView, expenseHeadView, billDateView;
    EditText amountEdit;
    Button saveButton;
    ImageView backButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bill);

        // Only AddBilllList passes the code; the pickers bring this instance back without extras.
        if (getIntent().getStringExtra("vcTECode") != null) {
            teCode = getIntent().getStringExtra("vcTECode");
        }
        // A new bill starts with no choices. The first onResume then clears group and head values
        // left in the statics by an earlier bill.
        resetExpenseHead = true;
        initViews();
    }

    private void initViews() {
        teCodeView = (TextView) findViewById(R.id.bill_te_code);
        monthView = (TextView) findViewById(R.id.bill_month);
        expenseGroupView = (TextView) findViewById(R.id.expense_group_tv);
        expenseHeadView = (TextView) findViewById(R.id.expense_head_tv);
        billDateView = (TextView) findViewById(R.id.bill_date_tv);
        amountEdit = (EditText) findViewById(R.id.amount_et);
        saveButton = (Button) findViewById(R.id.save_btn);
        backButton = (ImageView) findViewById(R.id.btn_back);

        expenseGroupView.setOnClickListener(this);
        expenseHeadView.setOnClickListener(this);
        billDateView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // Code and month are shown once. They belong to the entry and do not change while this
        // bill is open.
        teCodeView.setText(teCode);
        monthView.setText(expenseMonth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pickers clear the flag before returning, so their choice survives this resume.
        if (resetExpenseHead) {
            selectedExpenseGroup = "";
            selectedExpenseGroupKey = "";
            selectedExpenseHead = "";
            selectedExpenseHeadCode = "";
        }
        expenseGroupView.setText(selectedExpenseGroup);
        expenseHeadView.setText(selectedExpenseHead);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expense_group_tv:
                startActivity(new Intent(this, ExpenseGroupSelection.class));
                break;
            case R.id.expense_head_tv:
                startActivity(new Intent(this, ExpenseHeadSelection.class));
                break;
            case R.id.bill_date_tv:
                showDatePicker();
                break;
            case R.id.save_btn:
                saveBill();
                break;
            case R.id.btn_back:
                openBillList();
                break;
        }
    }

    /**
     * Back to the bill list of the same entry, which closed itself when it opened this screen.
     */
    private void openBillList() {
        startActivity(new Intent(this, AddBilllList.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    /**
     * The picker opens on the first day of the entry's month and allows only that month.
     */
    private void showDatePicker() {
        // Parsing "MM/yyyy" gives midnight of day 1 of that month. If the parse fails, first keeps
        // the current date and time, so the range runs from now to the end of the current month.
        Calendar first = Calendar.getInstance();
        try {
            first.setTime(new SimpleDateFormat("MM/yyyy").parse(expenseMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The current time of day stays in picked, but only the date is formatted.
                picked.set(year, month, dayOfMonth);
                billDate = dateFormat.format(picked.getTime());
                billDateView.setText(billDate);
            }
        }, first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        dialog.getDatePicker().setMinDate(first.getTimeInMillis());
        Calendar last = (Calendar) first.clone();
        // Goes up to the month's real length, 28 to 31 days; a 30-day month ends on day 30.
        last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(last.getTimeInMillis());
        dialog.show();
    }

    private void saveBill() {
        String amount = amountEdit.getText().toString().trim();
        // Group and head are checked by their text. The keys and codes are posted as the pickers
        // set them.
        if (selectedExpenseGroup.length() == 0) {
            Toast.makeText(this, "Select the Expense Group", Toast.LENGTH_SHORT).show();
        } else if (selectedExpenseHead.length() == 0) {
            Toast.makeText(this, "Select the Expense Head", Toast.LENGTH_SHORT).show();
        } else if (billDate.length() == 0) {
            Toast.makeText(this, "Select the Bill Date", Toast.LENGTH_SHORT).show();
        } else if (amount.length() == 0) {
            Toast.makeText(this, "Enter the Amount", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject bill = new JSONObject();
            try {
                bill.put("iTravelKey", travelEntry.getTravelKey());
                bill.put("iExpGrpKey", selectedExpenseGroupKey);
                bill.put("vcExpHeadCode", selectedExpenseHeadCode);
                bill.put("vcExpenseHead", selectedExpenseHead);
                bill.put("vcBillDate", billDate);
                // Sent as the trimmed text. Only an empty amount is rejected here.
                bill.put("vcAmount", amount);
                bill.put("code", SFMApp.sessionManager.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            post(ExpenseApi.getInstance().addBill(bill.toString()));
        }
    }

    /**
     * A reply with Status 1 returns to the bill list, which reloads the entry's bills; anything
     * else keeps the bill open with the server's message.
     */
    private void post(Call<StatusResponse> apiCall) {
        progressDialog.show();
        Log.e("url", apiCall.request().url().toString());
        apiCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AddBill.this, "Request Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                progressDialog.dismiss();
                StatusResponse status = response.body();
                if (status != null && status.getStatus() == 1) {
                    Toast.makeText(AddBill.this, "Bill Added", Toast.LENGTH_SHORT).show();
                    // Set before the list comes forward, so it reloads and shows the new bill.
                    AddBilllList.refreshNeeded = true;
                    openBillList();
                } else {
                    Toast.makeText(AddBill.this, status == null ? "Request Failed" : status.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
