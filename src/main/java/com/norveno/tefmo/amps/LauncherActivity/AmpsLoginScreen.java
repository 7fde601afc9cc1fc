package com.norveno.tefmo.amps.LauncherActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.config.ApiPaths;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmpsLoginScreen extends Activity {


    private static String signingInMessage = "Signing in...";
    private Button registerButton;

    private EditText employeeIdField;
    private EditText emailField;

    private ProgressDialog progressDialog;

    private String userName;
    private String password;

    private void setupRegisterListener() {
        registerButton = (Button) findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String employeeId = AmpsLoginScreen.this.employeeIdField.getText().toString().trim();
                String email = AmpsLoginScreen.this.emailField.getText().toString().trim();
                StringBuilder urlBuilder;

                if (!SFMApp.appUtility.isNetworkAvailable()) {
                    showAlert(AmpsLoginScreen.this, "Connection Error", "No Internet connection available", "OK");
                } else {
                    if (employeeId.length() >= 1) {
                        urlBuilder = new StringBuilder();
                        urlBuilder.append("https://mobile.facility-app.example/");
                        urlBuilder.append(ApiPaths.validateEmployeePath);
                        urlBuilder.append("=");
                        urlBuilder.append(Uri.encode(employeeId));
                        urlBuilder.append("&Email=");
                        urlBuilder.append(Uri.encode(email));
                        urlBuilder.append("&code=YOUR_CLIENT_CODE");
                        String registerUrl = urlBuilder.toString();
                        Log.e("registerurl", registerUrl);
                        new UserRightsTask().execute(registerUrl);
                    } else if (email.length() > 3) {
                        urlBuilder = new StringBuilder();
                        urlBuilder.append("https://mobile.facility-app.example/");
                        urlBuilder.append(ApiPaths.validateEmployeePath);
                        urlBuilder.append("=");
                        urlBuilder.append(Uri.encode(employeeId));
                        urlBuilder.append("&Email=");
                        urlBuilder.append(Uri.encode(email));
                        urlBuilder.append("&code=YOUR_CLIENT_CODE");
                        String registerUrl = urlBuilder.toString();
                        Log.e("else if registerurl", registerUrl);
                        new UserRightsTask().execute(registerUrl);
                    } else if (email.length() > 3 && employeeId.length() > 3) {
                        String urlString;
                        if (SFMApp.sessionManager.getRegistrationId() != null) {
                            StringBuilder loginBuilder = new StringBuilder();
                            loginBuilder.append("https://mobile.facility-app.example/api/UserRights?UserName=");
                            loginBuilder.append(AmpsLoginScreen.this.userName);
                            loginBuilder.append("&Password=");
                            loginBuilder.append(AmpsLoginScreen.this.password);
                            loginBuilder.append("&Code=YOUR_CLIENT_CODE");
                            urlString = loginBuilder.toString();
                            Log.e("loginUrl", urlString);
                            new UserRightsTask().execute(urlString);

                        } else {
                            AmpsLoginScreen.this.clearFields();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AmpsLoginScreen.this);
                            builder.setMessage("Application is not registered yet. Please register the app first").setTitle("Error").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    AmpsLoginScreen.this.clearFields();
                                    AmpsLoginScreen.this.openSplash();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        showAlert(AmpsLoginScreen.this, "Error", "Enter a valid Employee ID", "OK");
                    }

                }
            }
        });
    }

    private void clearFields() {
        this.employeeIdField.setText("");
        this.emailField.setText("");
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void goToHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(home);
    }

    private void openOtpLogin() {
        Intent otpIntent = new Intent(this.getApplicationContext(), AmpsOTPLogin.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        this.startActivity(otpIntent);
        this.finish();

    }

    private void openSplash() {
        Intent splashIntent = new Intent(AmpsLoginScreen.this, AmpsSplashScreen.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(splashIntent);
    }

    private void bindViews() {
        this.employeeIdField = (EditText) this.findViewById(R.id.et_client_name);
        this.emailField = (EditText) this.findViewById(R.id.et_client_code);
        this.setupRegisterListener();
    }

    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, "", message, true);
        }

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

    public void onBackPressed() {
        this.goToHome();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.amps_login_screen);
        this.bindViews();
    }

    protected void onDestroy() {
        this.dismissProgress();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    class UserRightsTask extends AsyncTask<String, String, String> {
        UserRightsTask() {
        }

        protected String doInBackground(String... urls) {
            String result = null;
            HttpClient client = new DefaultHttpClient();

            String tag;
            String message;
            try {
                String url = urls[0];
                Log.e("uriInProgress", url);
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
            } catch (ClientProtocolException e) {
                tag = "ClientProtocolException";
                message = "" + e.toString();
            } catch (IOException e) {
                tag = "IOException";
                message = "" + e.toString();
            }

            Log.e(tag, message);
            return result;
        }

        protected void onPostExecute(String response) {
            Log.e("responseString : ", "" + response);
            AmpsLoginScreen.this.dismissProgress();
            if (response == null) {
                Toast.makeText(AmpsLoginScreen.this, "Invalid Empolyee ID", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray users = new JSONArray(response);
                    if (users.length() < 1) {
                        showAlert(AmpsLoginScreen.this, "Error", "Enter a valid Employee ID or Company Email ID", "OK");
                        return;
                    }

                    JSONObject user = users.getJSONObject(0);


                    if (user.has("iUserKey")) {
                        String userKey = user.has("iUserKey") ? user.getString("iUserKey") : null;
                        String groupMasterKey = user.has("iGrpMasterKey") ? user.getString("iGrpMasterKey") : null;
                        String adminKey = user.has("iAdminKey") ? user.getString("iAdminKey") : null;
                        String empStaffType = user.has("iEmpStaffType") ? user.getString("iEmpStaffType") : null;
                        String empStaffKey = user.has("iEmpStaffKey") ? user.getString("iEmpStaffKey") : null;
                        String companyKey = user.has("iCompanyKey") ? user.getString("iCompanyKey") : null;
                        String defLicBranchKey = user.has("iDefLicBrnKey") ? user.getString("iDefLicBrnKey") : null;
                        String displayName = user.has("vcDisplayName") ? user.getString("vcDisplayName") : null;
                        String companyName = user.has("vcCompanyName") ? user.getString("vcCompanyName") : null;
                        String cityName = user.has("vcCityName") ? user.getString("vcCityName") : null;
                        String email = user.has("vcEmail") ? user.getString("vcEmail") : null;
                        String branchName = user.has("vcBranchName") ? user.getString("vcBranchName") : null;
                        String softKey = user.has("iSoftKey") ? user.getString("iSoftKey") : null;
                        String order = user.has("iOrder") ? user.getString("iOrder") : null;
                        String clientCode = user.has("vcClientCode") ? user.getString("vcClientCode") : null;
                        String softName = user.has("vcSoftName") ? user.getString("vcSoftName") : null;
                        String cityKey = user.has("iCityKey") ? user.getString("iCityKey") : null;
                        String branchKey = user.has("iBranchKey") ? user.getString("iBranchKey") : null;

                        String empId = user.has("vcEmpID") ? user.getString("vcEmpID") : null;
                        String mobile = user.has("vcMobile") ? user.getString("vcMobile") : null;
                        String otpMessage = user.has("vcOTPMsg") ? user.getString("vcOTPMsg") : null;
                        String changeLocKey = user.has("iChangeLocKey") ? user.getString("iChangeLocKey") : null;
                        String compType = user.has("iCompType") ? user.getString("iCompType") : null;
                        String hodKey = user.has("iHODKey") ? user.getString("iHODKey") : null;
                        String hodName = user.has("vcHODName") ? user.getString("vcHODName") : null;
                        Log.e("iUserKey : ", "" + userKey);
                        Log.e("vcHODName : ", "" + hodName);
                        SFMApp.sessionManager.setUserKey(userKey);
                        SFMApp.sessionManager.setAdminKey(adminKey);
                        SFMApp.sessionManager.setGroupMasterKey(groupMasterKey);
                        SFMApp.sessionManager.setEmpStaffType(empStaffType);
                        SFMApp.sessionManager.setEmpStaffKey(empStaffKey);
                        SFMApp.sessionManager.setCompanyKey(companyKey);
                        SFMApp.sessionManager.setCompanyName(companyName);
                        SFMApp.sessionManager.setDefLicBranchKey(defLicBranchKey);
                        SFMApp.sessionManager.setDisplayName(displayName);
                        SFMApp.sessionManager.setCityName(cityName);
                        SFMApp.sessionManager.setEmail(email);
                        SFMApp.sessionManager.setBranchName(branchName);
                        SFMApp.sessionManager.setSoftKey(softKey);
                        SFMApp.sessionManager.setOrder(order);
                        SFMApp.sessionManager.setClientCode(clientCode);

                        SFMApp.sessionManager.setSoftName(softName);
                        SFMApp.sessionManager.setBranchKey(branchKey);
                        SFMApp.sessionManager.setCityKey(cityKey);
                        SFMApp.sessionManager.setEmpId(empId);
                        SFMApp.sessionManager.setMobile(mobile);
                        SFMApp.sessionManager.setOtpMessage(otpMessage);
                        SFMApp.sessionManager.setChangeLocKey(changeLocKey);
                        SFMApp.sessionManager.setCompType(compType);
                        SFMApp.sessionManager.setHodName(hodName);
                        SFMApp.sessionManager.setHodKey(hodKey);

                        Log.e("iUserKey", SFMApp.sessionManager.getUserKey());
                        Log.e("Login Client Code", "" + SFMApp.sessionManager.getClientCode());
                        AmpsOTPLogin.loginPending = true;
                        AmpsOTPLogin.welcomePending = true;
                        AmpsLoginScreen.this.openOtpLogin();
                        AmpsLoginScreen.this.clearFields();

                        return;
                    }

                    showAlert(AmpsLoginScreen.this, "Error", "Enter a valid Usernmae or password", "OK");

                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException : ", e.toString());
                }
            }
        }

        protected void onPreExecute() {
            AmpsLoginScreen.this.showProgress(AmpsLoginScreen.signingInMessage);
        }
    }
}
