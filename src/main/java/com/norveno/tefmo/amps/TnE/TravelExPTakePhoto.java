/*
 * Shows the travel expense photo screen and routes two button ids: adding a trip opens
 * AddNewIncident and finishes this screen, while saving opens TnELogMainPage.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norveno.tefmo.amps.IncidentActivity.AddNewIncident;
import com.rebha.nestien.R;

public class TravelExPTakePhoto extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addtrip_btn:
                startActivity(new Intent(TravelExPTakePhoto.this, AddNewIncident.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                finish();
                break;
            case R.id.save_btn:
                // Started without intent flags, and this activity is not finished, so it stays on
                // the back stack.
                startActivity(new Intent(TravelExPTakePhoto.this, TnELogMainPage.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_expense_take_photo);
    }
}
