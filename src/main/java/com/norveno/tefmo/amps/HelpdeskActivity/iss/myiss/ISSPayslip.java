/*
 * Lets the user pick a year and lists that year's payslips from the server. Tapping the year field
 * opens a dialog whose number picker holds only the current and previous year; confirming writes
 * the year into the field unless isPreviousYear rejects it. The year button then stores the year
 * in the session manager and in ISSPayslipMonth's static fields before calling loadPayslips.
 * loadPayslips reads the year back from the session, not from the field, so that session write
 * must come first. The reply either fills the recycler with a new adapter or shows the empty
 * layout.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PayslipYearAdapter;
import sfm.app.tne.common.data.ExpenseApi;
import app.model.PayslipData;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ISSPayslip extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private Button yearButton;
    private EditText yearEdit;
    private boolean validYear = true;
    RecyclerView payslipRecycler;
    private LinearLayout listLayout;
    RelativeLayout emptyLayout;
    private ProgressDialog progressDialog;
    private PayslipYearAdapter payslipAdapter;

    /**
     * Captured once in the instance initializer, so it stays fixed for this activity even if the
     * year changes while the screen is open.
     */
    int currentYear;
    List<PayslipData> payslips;

    {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_payslip_screen);
        initViews();
    }

    /**
     * Round-trips the year through the yyyy pattern, so a four-digit year comes back as the same
     * four digits; on a parse error the empty string is returned.
     */
    private String formatYear(int year) {
        String formattedDate = "";
        DateFormat dateForm = new SimpleDateFormat("yyyy");
        try {
            Date date1 = dateForm.parse(String.valueOf(year));
            formattedDate = dateForm.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    private void applyYearFilter() {

        // An empty field shows a toast and sends no request.
        if (yearEdit.getText().length() == 0) {
            Toast.makeText(ISSPayslip.this, "Enter the month", Toast.LENGTH_SHORT).show();
        } else {
            ISSPayslipMonth.needsRefresh = true;
            ISSPayslipMonth.currentYear = yearEdit.getText().toString();
            // Written to the session before loadPayslips, because that call reads the year from
            // the session manager.
            SFMApp.sessionManager.setPayslipYear(yearEdit.getText().toString());
            loadPayslips();
            // Any slashes are stripped before the text is stored as currentMonth; a year chosen
            // from the picker contains none, so it is stored unchanged.
            ISSPayslipMonth.currentMonth = yearEdit.getText().toString().replace("/", "");
        }

    }

    private void initViews() {
        yearEdit = (EditText) findViewById(R.id.payslip_year);
        payslipRecycler = (RecyclerView) findViewById(R.id.recycle);
        yearEdit.setOnClickListener(this);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        yearButton = (Button) findViewById(R.id.btn_year);
        yearButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Only the layout manager is set here; an adapter is attached when a non-empty response
        // arrives.
        payslipRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    }

    public void loadPayslips() {
        progressDialog.show();
        Call<List<PayslipData>> call = ExpenseApi.getInstance().getPayslips(SFMApp.sessionManager.getEmpKey(),SFMApp.sessionManager.getPayslipYear(), SFMApp.sessionManager.getClientCode());
        Log.e("url", call.request().url().toString());
        call.enqueue(new Callback<List<PayslipData>>() {
            @Override
            public void onFailure(Call<List<PayslipData>> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("Error", String.valueOf(t.getMessage()));
            }

            @Override
            public void onResponse(Call<List<PayslipData>> call, Response<List<PayslipData>> response) {
                progressDialog.dismiss();
                payslips = response.body();
                // A null body and an empty list are handled alike: both show the empty layout.
                if (payslips != null && payslips.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    // A new adapter on the application context is created for each response,
                    // replacing any earlier one.
                    payslipAdapter = new PayslipYearAdapter(getApplicationContext(), payslips);
                    payslipRecycler.setAdapter(payslipAdapter);
                    payslipAdapter.notifyDataSetChanged();
                } else {
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * DateFormat.parse accepts a string whose leading part matches, so only the first four-digit
     * year is read, giving the start of that year in the default time zone. A string with no
     * parseable prefix yields 0.
     */
    public long parseYearToMillis(String date) {
        long timeInMills = 0L;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy");
        try {
            Date dateObject = dateFormatter.parse(date);
            timeInMills = dateObject.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMills;
    }

    public boolean isPreviousYear(String selectedDate) {
        Calendar calendar = Calendar.getInstance();
        boolean isChecked = false;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // parseYearToMillis reads only the year part of "YYYY/M", so this is the start of the
        // current year, whatever the month.
        long currentDateMillis = parseYearToMillis(currentYear + "/" + currentMonth);
        long selectedDateMillis = parseYearToMillis(selectedDate);

        // Both values are year starts, so any year up to and including the current one passes.
        // With the picker limited to the current and previous year, a confirmed pick always passes
        // this check.
        if (currentDateMillis >= selectedDateMillis) {
            isChecked = true;
        }

        return isChecked;
    }

    public void showYearPicker() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Year Picker");

        dialog.setContentView(R.layout.yeardialog);
        Button button1 = (Button) dialog.findViewById(R.id.button1);
        Button button2 = (Button) dialog.findViewById(R.id.button2);
        TextView textView = (TextView) dialog.findViewById(R.id.year_text);
        textView.setText("" + (currentYear));
        final NumberPicker yearPicker = (NumberPicker) dialog
                .findViewById(R.id.numberPicker1);

        // The picker covers exactly two values, the previous and the current year, and does not
        // wrap between them.
        yearPicker.setMaxValue(currentYear);
        yearPicker.setMinValue(currentYear - 1);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(currentYear);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        yearPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is filled before validation and is cleared again if the year is
                // rejected.
                yearEdit.setText(formatYear(yearPicker.getValue()));
                validYear = isPreviousYear(String.valueOf(yearPicker.getValue()));
                if (!validYear) {
                    yearEdit.requestFocus();
                    yearEdit.setText("");
                    Toast.makeText(ISSPayslip.this, "Enter the Previous Year", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payslip_year:
                showYearPicker();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_year:
                applyYearFilter();
                break;
        }
    }


}
