/*
 * Shows the signed-in employee's profile. When the static needsRefresh flag is set at resume, it
 * builds a URL from the session's employee key and code, fetches a JSON array on a background
 * task, and copies fields of each element into labels, choosing a photo by gender. The flag starts
 * false and onResume clears it, so a fetch happens only when other code sets it true before this
 * screen resumes. initViews runs once, from onCreate, after the layout is set.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ApiUrls;

import app.core.AppInitializer;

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

public class ISSPersonalInfo extends Activity implements
		View.OnClickListener {
	private static ProgressDialog progressDialog;
	/**
	 * Starts false, so the first resume fetches nothing unless other code sets it true beforehand.
	 * onResume resets it, so each setting triggers one fetch.
	 */
	public static boolean needsRefresh = false;
	String profileUrl;
	private TextView nameView, designationView, employeeIdView, emailView,
			phoneView, bankDetailsView, reportingToView,
			dobView, companyView, branchView, departmentView,
			deputedClientView, deputedCityView, dojView;
	private ImageView backButton, photoView;

	// DisMiss Progress bar
	private void dismissProgress() {
		// Acts only when a dialog stored in the shared static field is showing. Otherwise,
		// including when the field is null, it does nothing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Must follow setContentView so the lookups find the layout's views. Besides binding views and
	 * the back listener, it changes the thread policy of the thread it runs on.
	 */
	private void initViews() {
		AppInitializer.init();
		backButton = (ImageView) findViewById(R.id.btn_back);
		photoView = (ImageView) findViewById(R.id.person_photo);
		backButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.personname);
		designationView = (TextView) findViewById(R.id.designation);
		employeeIdView = (TextView) findViewById(R.id.empid);
		emailView = (TextView) findViewById(R.id.usermailid);
		phoneView = (TextView) findViewById(R.id.phone);
		bankDetailsView = (TextView) findViewById(R.id.bankdetails);
		reportingToView = (TextView) findViewById(R.id.reporting_to);
		dobView = (TextView) findViewById(R.id.dob);
		dojView = (TextView) findViewById(R.id.doj);
		companyView = (TextView) findViewById(R.id.company);
		branchView = (TextView) findViewById(R.id.branch);
		departmentView = (TextView) findViewById(R.id.department);
		deputedClientView = (TextView) findViewById(R.id.deputed_client);
		deputedCityView = (TextView) findViewById(R.id.deputed_city);
		// Replaces the calling thread's StrictMode policy with one that permits every operation.
		// The change lasts beyond this screen for anything else run on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iss_personalinfo_screen);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			// Same URL shape as the personal-info request on the payslip screen: employee key and
			// code only.
			profileUrl = "https://api.hrportal.example/"
					+ ApiUrls.personalInfoPath
					+ "?iEmpKey="
					+ SFMApp.sessionManager.getEmpKey() +"&code="+ SFMApp.sessionManager.getCode();
			Log.e("-------url ", profileUrl);
			// A fresh task for each flagged resume, since an AsyncTask instance executes only
			// once.
			new PersonalInfoFetchTask().execute(profileUrl);
		}
	}

	class PersonalInfoFetchTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				String requestUrl = uri[0];
				Log.e("URL", requestUrl);
				HttpGet httpGet = new HttpGet(requestUrl);
				response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				// Any non-200 status closes the body and throws. The catch below logs it and
				// leaves responseString null, so onPostExecute shows "No Records Found".
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					Log.e("responseString : ", "" + responseString);
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException", e.toString());
			} catch (IOException e) {
				Log.e("IOException", e.toString());
			}
			return responseString;
		}

		/**
		 * No dialog is opened here, unlike the payslip screen, so the request runs without a
		 * loading indicator from this class.
		 */
		@Override
		protected void onPreExecute() {
		}

		// Shows the fetched data once the background request has finished
		@Override
		protected void onPostExecute(String result) {
			Log.e("responseString : ", "" + result);
			// Only null or the exact text "[]" counts as empty. This branch shows a toast but does
			// not call dismissProgress.
			if (result == null || result.equals("[]")) {
				Log.e("No data : ", "" + result);
				Toast.makeText(getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Every element overwrites the same labels, so with several rows the last one
					// stays on screen.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String iEmpKey = obj.getString("iEmpKey");
						String vcEmpID = obj.getString("vcEmpID");
						String vcEmployeeName = obj.getString("vcEmployeeName");
						String vcDesignation = obj.getString("vcDesignation");
						String vcDepartment = obj.getString("vcDepartment");
						String vcOfficialMobile = obj.getString("vcOfficialMobile");
						String vcOfficialEmailId = obj.getString("vcOfficialEmailId");
						String vcExtension = obj.getString("vcExtension");
						String vcPersonalMobile = obj.getString("vcPersonalMobile");
						String vcPersonalEmailId = obj.getString("vcPersonalEmailId");
						String vcCabin = obj.getString("vcCabin");
						String vcGender = obj.getString("vcGender");
						String vcDateOfBirth = obj.getString("vcDateOfBirth");
						String vcDateOfJoin = obj.getString("vcDateOfJoin");
						String vcBloodGrp = obj.getString("vcBloodGrp");
						String vcMaritalStatus = obj.getString("vcMaritalStatus");
						String vcBranchName = obj.getString("vcBranchName");
						String vcBranchCity = obj.getString("vcBranchCity");
						String vcCompany = obj.getString("vcCompany");
						String vcDeputeBranchName = obj.getString("vcDeputeBranchName");
						String vcDeputeBranchCity = obj.getString("vcDeputeBranchCity");
						String vcDeputeCompany = obj.getString("vcDeputeCompany");
						String vcReportEmployee = obj.getString("vcReportEmployee");
						String vcReportDesignation = obj.getString("vcReportDesignation");
						String vcReportDepartment = obj.getString("vcReportDepartment");
						String vcGrade = obj.getString("vcGrade");
						String vcUANNo = obj.getString("vcUANNo");
						String vcESIC = obj.getString("vcESIC");
						String vcPF = obj.getString("vcPF");
						String vcEmployeePhotoPath = obj.getString("vcEmployeePhotoPath");

						// The comparison is exact and case-sensitive. Any other value, such as
						// "male" or the text null, gets the female icon.
						if (vcGender.equals("Male"))
							photoView.setImageResource(R.drawable.emp_img);
						else
							photoView.setImageResource(R.drawable.female_user_icon);

						nameView.setText(vcEmployeeName);
						designationView.setText(vcDesignation);
						employeeIdView.setText(vcEmpID);
						deputedClientView.setText(vcReportEmployee);
						phoneView.setText(vcPersonalMobile);
						dobView.setText(vcDateOfBirth);
						dojView.setText(vcDateOfJoin);
						branchView.setText(vcBranchName);
						departmentView.setText(vcDepartment);
						emailView.setText(vcPersonalEmailId);
						companyView.setText(vcCompany);
						deputedCityView.setText(vcDeputeBranchCity);
						bankDetailsView.setText(vcDeputeBranchName);
						reportingToView.setText(vcDeputeCompany);
					}
					// Closes the shared static dialog two seconds after a successful parse, if one
					// is showing. It is posted to the main thread, where onPostExecute runs.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// This method will be executed once the timer is over
							dismissProgress();
						}
					}, 2000);
				} catch (JSONException e) {
					// Labels already filled from earlier rows stay as set. No toast is shown and
					// no dismissal is scheduled on this path.
					e.printStackTrace();
				}
			}
		}
	}
}
