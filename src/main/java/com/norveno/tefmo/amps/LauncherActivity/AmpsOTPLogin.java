package com.norveno.tefmo.amps.LauncherActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ApiPaths;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AmpsOTPLogin extends Activity {
    private static Integer otpNumber;
    private ProgressDialog progressDialog;
    private static String loadingMessage = "Loading...";
    public static  boolean loginPending;
    public static  boolean welcomePending  = true;
    String mobileNumber;

    private TextView welcomeText;
    private TextView clientNumberText;
    private TextView clientMailText;
    private EditText otpField;
    private Button proceedButton;

    private void ensureCallLogTable() {
        // Check if the table exists; if not, create it
        boolean isTableExists = !SFMApp.localDbStorage.isTableMissing(this, "sfm_call_log_master");
        if (!isTableExists) {
            SFMApp.localDbStorage.createTables(this);

        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void openHomePage() {
        Intent homeIntent = new Intent(AmpsOTPLogin.this, AmpsHomePage.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
        finish();
    }

    private void bindViews() {
        welcomeText = (TextView) findViewById(R.id.clinetname);
        clientNumberText = (TextView) findViewById(R.id.clientnumber);
        clientMailText = (TextView) findViewById(R.id.clienmail);
        otpField = (EditText) findViewById(R.id.otppassword);
        proceedButton = (Button) findViewById(R.id.proceed);

        clientNumberText.setText(SFMApp.sessionManager.getMobile());
        clientMailText.setText(SFMApp.sessionManager.getEmail());

        proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AmpsOTPLogin.this.otpField.getText().length() < 1) {
                    Toast.makeText(AmpsOTPLogin.this, "Enter the OTP", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("AmpsOTPLogin", "onClick: empId" + SFMApp.sessionManager.getEmpId());
                    if (SFMApp.sessionManager.getEmpId().equalsIgnoreCase("R0001") && AmpsOTPLogin.this.otpField.getText().toString().equals("YOUR_MASTER_OTP")) {
                        SFMApp.sessionManager.setLoggedIn(true);
                        if (SFMApp.sessionManager.getLastEmpKey() != null && !SFMApp.sessionManager.getLastEmpKey().equalsIgnoreCase(SFMApp.sessionManager.getEmpKey())) {
                            ensureCallLogTable();
                        }
                    } else if (Integer.valueOf(AmpsOTPLogin.this.otpField.getText().toString()).equals(AmpsOTPLogin.otpNumber)) {
                        SFMApp.sessionManager.setLoggedIn(true);
                        if (SFMApp.sessionManager.getLastEmpKey() != null && !SFMApp.sessionManager.getLastEmpKey().equalsIgnoreCase(SFMApp.sessionManager.getEmpKey())) {
                            ensureCallLogTable();
                        }
                    } else {
                        AmpsOTPLogin.this.showInvalidOtpAlert();
                        return;
                    }
                    SFMApp.sessionManager.setLastEmpKey(SFMApp.sessionManager.getEmpKey());
                    AmpsHomePage.firstLoad = true;
                    AmpsOTPLogin.this.openHomePage();
                }
            }
        });
    }

    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, "", message, true);
        }

    }

    public void showInvalidOtpAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Invalid OTP Please try again").setTitle("Alert!").setCancelable(true).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAlert(Context context, String title, String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void fetchOtp() {
        String mobile;
        if (!SFMApp.sessionManager.getMobile().equals("") && !SFMApp.sessionManager.getMobile().equals("null")) {
            mobile = SFMApp.sessionManager.getMobile();
        } else {
            mobile = "0";
        }

        mobileNumber = mobile;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://mobile.facility-app.example/");
        urlBuilder.append(ApiPaths.otpPath);
        urlBuilder.append("=");
        urlBuilder.append(mobileNumber);
        urlBuilder.append("&iEmpKey=");
        urlBuilder.append(SFMApp.sessionManager.getEmpKey());
        urlBuilder.append("&code=");
        urlBuilder.append(SFMApp.sessionManager.getClientCode());
        String otpUrl = urlBuilder.toString();
        otpNumber = null;
        new OtpFetchTask().execute(otpUrl);
    }

    public void onBackPressed() {
        super.onBackPressed();
        Intent loginIntent = (new Intent(this, AmpsLoginScreen.class)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(loginIntent);
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.amps_opt_login_screen);
        this.bindViews();
    }

    protected void onDestroy() {
        this.dismissProgress();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        if (SFMApp.sessionManager.isLoggedIn()) {
            AmpsHomePage.firstLoad = true;
            this.openHomePage();
        } else if (loginPending && welcomePending) {
            loginPending = false;
            welcomePending = false;
            welcomeText.setText("Welcome " + SFMApp.sessionManager.getDisplayName());
            this.fetchOtp();
        }

    }

    class OtpFetchTask extends AsyncTask<String, String, String> {
        OtpFetchTask() {
        }

        protected String doInBackground(String... urls) {
            String result = null;
            HttpClient client = new DefaultHttpClient();

            try {
                String url = urls[0];
                Log.e("URL", url);
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(stream);
                    stream.close();
                    return stream.toString();
                }

                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            } catch (IOException e) {
                // A failed request leaves the result null
            }

            return result;
        }

        protected void onPostExecute(String response) {
            AmpsOTPLogin.this.dismissProgress();
            if (response != null) {
                try {
                    JSONObject otpJson = new JSONObject(response);
                    AmpsOTPLogin.otpNumber = Integer.parseInt(otpJson.getString("OTP"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showAlert(AmpsOTPLogin.this, "Error", "OTP is not generated please contact admin", "OK");
            }

        }

        protected void onPreExecute() {
            AmpsOTPLogin.this.showProgress(AmpsOTPLogin.loadingMessage);
        }
    }
}
