/*
 * Shows the travel and expense menu: initViews binds four views from tne_main_page and sends their
 * clicks to onClick, where back finishes the screen and travel expense opens TnELogMainPage.
 */
package com.norveno.tefmo.amps.TnE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rebha.nestien.R;

public class TnEMainPage extends Activity implements View.OnClickListener{
    Button tripPlanButton, travelExpButton, locExpButton;
    ImageView backButton;
    private void openLogActivity(){
        // REORDER_TO_FRONT brings an existing log page in the task forward instead of starting a
        // second one.
        startActivity(new Intent(TnEMainPage.this, TnELogMainPage.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Must run after setContentView; trip plan and location expense get listeners but have no case
     * in onClick, so clicks on them have no effect.
     */
    public void initViews(){
        tripPlanButton = findViewById(R.id.my_trip_plan);
        travelExpButton = findViewById(R.id.travel_exp);
        locExpButton = findViewById(R.id.loc_exp);
        backButton = (ImageView)findViewById(R.id.btn_back);
        tripPlanButton.setOnClickListener(this);
        travelExpButton.setOnClickListener(this);
        locExpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.btn_back:
                finish();
                break;
            case R.id.travel_exp:
                openLogActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tne_main_page);
        initViews();
    }
}
