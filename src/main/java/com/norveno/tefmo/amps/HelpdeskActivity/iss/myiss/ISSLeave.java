/*
 * Shows the current year's leave heading and lets the user pick a team member from a fixed spinner
 * list, which displays a preset count. onResume does its work only when the static refreshOnResume
 * flag is set, which ISSMyISS does before opening this screen. The flag is cleared first, so the
 * refresh runs once per request. That refresh updates the year heading, builds year-start and
 * year-end month strings, and sets the static employeeIdMissing flag when the session's employee
 * key is not an integer. initViews must run in onCreate before the spinner adapter is attached,
 * because it binds teamSpinner.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ISSLeave extends Activity implements View.OnClickListener {

    private ImageView backButton;
    List items = new ArrayList();

    static HashMap fromServer = new HashMap();
    public static boolean refreshOnResume;
    /**
     * Only ever set to true in this class and never reset here, so once set it stays true while
     * the class is loaded.
     */
    public static boolean employeeIdMissing;

    /**
     * Position 0 is a prompt entry; the selection listener assigns text only for positions 1 to 3.
     */
    private String[] teamMates = new String[]{
            "Select Team Mate",
            "Alex",
            "Sam",
            "Jordan",
    };
    private TextView teamLeaveView,leaveYearView;
    private Spinner teamSpinner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iss_leave_screen);
        initViews();

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.sfm_spinner_text, teamMates);
        teamSpinner.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // Cleared before the work, so a later resume without a new request skips it.
            refreshOnResume = false;
            showPendingLeaveYear();
            showStartOfYear();
            showEndOfYear();
            checkEmployeeId();
        }
    }

    private void checkEmployeeId() {

        try {
            // A session without a numeric employee key sets employeeIdMissing.
            Integer.parseInt(SFMApp.sessionManager.getEmpKey());
        } catch (Exception e) {
            // Any exception from the parse sets the flag, including the NumberFormatException
            // thrown for a null key; a successful parse never clears it.
            employeeIdMissing = true;
            e.printStackTrace();
        }

    }


    private void showStartOfYear() {
        DateFormat df = new SimpleDateFormat("yyyyMM");
        Date result = null;
        // Concatenation gives the year followed by the month digit, e.g. "YYYY1". Because yyyy is
        // followed by another numeric field, it takes exactly four digits, so parsing with yyyyM
        // and formatting with yyyyMM yields "YYYY01".
        String startYear = Calendar.getInstance().get(Calendar.YEAR) + String.valueOf(1);

        try {
            result = new SimpleDateFormat("yyyyM").parse(startYear);
            startYear = df.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    private void showEndOfYear() {
        DateFormat df = new SimpleDateFormat("yyyyMM");
        Date result = null;
        // Same scheme for month 12: "YYYY12" parses as year YYYY, month 12, and reformats
        // unchanged.
        String endYear = Calendar.getInstance().get(Calendar.YEAR) + String.valueOf(12);

        try {
            result = new SimpleDateFormat("yyyyM").parse(endYear);
            endYear = df.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void showPendingLeaveYear() {

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Uses the device calendar's current year at the time of the resume.
        leaveYearView.setText("Leave Pending for " + year);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        TextView leaveCountView = (TextView) findViewById(R.id.leave_count);
        leaveYearView = (TextView) findViewById(R.id.leave_year);
        teamSpinner = (Spinner) findViewById(R.id.spin_teamleave);
        teamLeaveView = (TextView) findViewById(R.id.team_leave);
        LinearLayout teamLeaveLayout=(LinearLayout) findViewById(R.id.layout_team);
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each of positions 1 to 3 sets fixed display text; position 0, the prompt, leaves
                // the previous text in place.
                if (teamSpinner.getSelectedItemPosition() == 1)
                    teamLeaveView.setText("6");
                else if (teamSpinner.getSelectedItemPosition() == 2) {
                    teamLeaveView.setText("8");
                } else if (teamSpinner.getSelectedItemPosition() == 3) {
                    teamLeaveView.setText("5");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Delegates to the system back handling, which finishes this screen.
                onBackPressed();
                break;
        }
    }
}
