package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ExpenseItem;

import com.rebha.nestien.R;

/**
 * Bill screen of one travel entry: opened from AddBilllList with the entry's "vcTECode", it
 * opens the expense group and expense head pickers, which write their choice to the static
 * fields below and bring this screen back to the front.
 */
public class AddBill extends Activity implements View.OnClickListener {

    /**
     * Set by TravelExpenseAdapter before the bill list opens: the chosen travel entry and its
     * month as "MM/yyyy".
     */
    public static ExpenseItem userSession = new ExpenseItem();
    public static String expenseMonth = "";
    /**
     * Written by BillSelectionAdapter (group code and group key) and BillPickerAdapter (head and
     * head code).
     */
    public static String expenseType = "";
    public static String expenseSubType = "";
    public static String selectedExpenseHead = "";
    public static String selectedExpenseHeadCode = "";
    /**
     * True while this bill has no choice from a picker; the pickers clear it, so choices left over
     * from an earlier bill are cleared on resume and the new ones are kept.
     */
    public static boolean resetExpenseHead = true;

    String teCode = "";
    TextView teCodeView, monthView, expenseGroupView, expenseHeadView;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bill);

        // Only AddBilllList passes the code; the pickers bring this instance back without extras.
        if (getIntent().getStringExtra("vcTECode") != null) {
            teCode = getIntent().getStringExtra("vcTECode");
        }
        resetExpenseHead = true;
        initViews();
    }

    private void initViews() {
        teCodeView = (TextView) findViewById(R.id.bill_te_code);
        monthView = (TextView) findViewById(R.id.bill_month);
        expenseGroupView = (TextView) findViewById(R.id.expense_group_tv);
        expenseHeadView = (TextView) findViewById(R.id.expense_head_tv);
        backButton = (ImageView) findViewById(R.id.btn_back);

        expenseGroupView.setOnClickListener(this);
        expenseHeadView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        teCodeView.setText(teCode);
        monthView.setText(expenseMonth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resetExpenseHead) {
            expenseType = "";
            expenseSubType = "";
            selectedExpenseHead = "";
            selectedExpenseHeadCode = "";
        }
        expenseGroupView.setText(expenseType);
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
            case R.id.btn_back:
                // Back to the bill list of the same entry, which closed itself when it opened
                // this screen.
                startActivity(new Intent(this, AddBilllList.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
        }
    }
}
