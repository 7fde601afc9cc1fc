/*
 * Shows the add-bill screen, whose add bill button opens TravelExPTakePhoto.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rebha.nestien.R;

public class TravelExpAddBill extends Activity implements View.OnClickListener{

    Button addBillButton;

    /**
     * Called from onCreate after setContentView, since findViewById needs the inflated layout.
     */
    public void setupAddBillButton(){
        addBillButton = findViewById(R.id.add_bill_btn);
        addBillButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_bill_btn:
                // Each click starts another photo screen while this one stays on the back stack.
                startActivity(new Intent(TravelExpAddBill.this, TravelExPTakePhoto.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_expense_add_bill);
        setupAddBillButton();
    }
}
