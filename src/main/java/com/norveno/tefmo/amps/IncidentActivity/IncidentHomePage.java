/*
 * Shows the new-incident landing layout with two option panels. Tapping panel l1 opens
 * AddNewIncident, reordered to the front if it is already running, and finishes this screen.
 * Clicks on panel l2 reach onClick but match no branch.
 */
package com.norveno.tefmo.amps.IncidentActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rebha.nestien.R;

public class IncidentHomePage extends Activity implements View.OnClickListener {

    LinearLayout optionOneLayout,optionTwoLayout;

    public void initViews()
    {
        optionOneLayout =(LinearLayout) findViewById(R.id.l1);
        optionTwoLayout =(LinearLayout) findViewById(R.id.l2);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.l1)
        {
            Intent intent = new Intent(this, AddNewIncident.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_incident_homepage);
        initViews();
    }
}
