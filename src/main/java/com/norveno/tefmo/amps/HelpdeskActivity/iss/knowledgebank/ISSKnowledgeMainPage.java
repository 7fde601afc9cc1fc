/*
 * Category menu for the knowledge bank. Each of the three tiles writes its category name into the
 * static ISSKnowledgeBank.policyType, starts ISSKnowledgeBank and closes this menu, while the back
 * button only closes it. The category travels in that static field rather than in the Intent, so
 * it must be written before startActivity.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rebha.nestien.R;

public class ISSKnowledgeMainPage extends Activity implements View.OnClickListener {

   LinearLayout policiesLayout, procedureLayout, technicalLayout;
   ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_main_menu);
        initViews();
    }

/**
 * Registers this activity as the listener for the three tiles and the back button, which onClick
 * tells apart by view id.
 */
public void initViews(){
    policiesLayout =  findViewById(R.id.policiesLt);
    procedureLayout =  findViewById(R.id.procedureLt);
    technicalLayout = findViewById(R.id.technicalLt);
    backButton = findViewById(R.id.btn_back);
    policiesLayout.setOnClickListener(this);
    procedureLayout.setOnClickListener(this);
    technicalLayout.setOnClickListener(this);
    backButton.setOnClickListener(this);
}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.policiesLt:
                // The tapped category becomes the list's heading.
                ISSKnowledgeBank.policyType = "Policies";
                Intent policiesIntent = new Intent(this, ISSKnowledgeBank.class);
                // REORDER_TO_FRONT brings a list screen that is already running to the front
                // instead of making a new one.
                policiesIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(policiesIntent);
                // Finishing removes the menu from the back stack, so pressing back on the list
                // does not return here.
                finish();
                break;
            case R.id.procedureLt:
                ISSKnowledgeBank.policyType = "Procedures";
                Intent proceduresIntent = new Intent(this, ISSKnowledgeBank.class);
                proceduresIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(proceduresIntent);
                finish();
                break;
            case R.id.technicalLt:
                ISSKnowledgeBank.policyType = "Technical";
                Intent technicalIntent = new Intent(this, ISSKnowledgeBank.class);
                technicalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(technicalIntent);
                finish();
                break;
        }
    }

}
