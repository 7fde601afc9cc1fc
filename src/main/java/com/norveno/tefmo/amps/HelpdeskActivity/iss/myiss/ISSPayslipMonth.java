/*
 * Fetches one month's payslip for the signed-in employee and writes each salary-head amount into
 * its own label. onCreate first fills the summary totals from the shared static payslipData, then
 * builds a URL from the session's employee key and code plus the month and year intent extras, and
 * starts a background fetch. Tapping the arrow shows the personal-info panel and starts a second
 * fetch on the same task class. The task tells the two requests apart by the path in the URL and
 * parses each reply differently. A progress dialog opens before each request; it closes at once on
 * an empty or malformed reply, or two seconds after a successful parse.
 */
package com.norveno.tefmo.amps.HelpdeskActivity.iss.myiss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ApiUrls;

import app.model.PayslipData;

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

/**
 * Shows one month's payslip and, on request, the employee's personal details, fetched over HTTP
 * and parsed from a JSON array. The static fields are shared by every instance, so two open
 * screens share one refresh flag.
 */
public class ISSPayslipMonth extends Activity implements View.OnClickListener {
	public static String currentMonth;
	public static String currentYear;
	/**
	 * This screen's own dialog; showProgress reuses it while it is still showing, and onDestroy
	 * closes it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Text that onPreExecute passes to showProgress for every request.
	 */
	private static String loadingMessage = "Loading...";
	/**
	 * Starts true, and onResume clears it after writing the name label. Because it is static, only
	 * the first resume in the process writes the name, unless other code sets it back to true.
	 */
	public static boolean needsRefresh = true;
	/**
	 * Read by showPayslipValues for the summary totals. The row parser in PayslipFetchTask builds
	 * its own local PayslipData objects and never assigns this field.
	 */
	public static PayslipData payslipData = new PayslipData();
	// Set with payslipData by PayslipYearAdapter when a month is opened.
	public static boolean payslipSelected;
	Intent intent;
	LinearLayout personalInfoLayout;
	/**
	 * payslipUrl is built once in onCreate; detailsUrl is rebuilt on every arrow tap.
	 */
	String payslipUrl, detailsUrl;
	String monthParam, yearParam;
	TextView nameView, designationView, codeView, dojView, esicView, pfNumberView,
			branchView, departmentView, gradeView, uanView;
	private TextView employeeNameView,  empUanView, bankNameView, accountNumberView,
			daysPresentView, daysPaidView, totalEarningsView,
			totalDeductionsView, netPaymentView, basicView,
			otherAllowanceView, conveyanceView, hraView, pfView, ptView, lwfView,
	employerPfView, employerLwfView, employeeDeductionsView;
	private ImageView backButton, arrowButton;

	/**
	 * Checks both null and isShowing, so a repeated call does nothing. This matters because the
	 * JSON-error path, the delayed runnable and onDestroy can all call it for the same dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 450: payslip details request, 451: personal info request
	private int getRequestType(String url) {
		if (url.contains(ApiUrls.payslipDetailPath))
			return 450;
		else if (url.contains(ApiUrls.personalInfoPath)) {
			return 451;
		} else {
			return 0;
		}
	}

	/**
	 * Must run after setContentView, or findViewById returns null. The field references it keeps
	 * are what onPostExecute later writes into. It also registers this activity as the click
	 * listener for the back and arrow images, and onClick tells them apart by view id.
	 */
	private void bindViews() {
		TextView payslipMonthView = (TextView) findViewById(R.id.payslip_month);
		employeeNameView = (TextView) findViewById(R.id.empname);
		empUanView = (TextView) findViewById(R.id.empUanNo);
		daysPresentView = (TextView) findViewById(R.id.days_pres);
		daysPaidView = (TextView) findViewById(R.id.days_paid);
		TextView daysCLView = (TextView) findViewById(R.id.days_cl);
		TextView daysLWBAbsView = (TextView) findViewById(R.id.days_lwbabs);
		TextView daysPLView = (TextView) findViewById(R.id.days_pl);
		TextView daysWOff = (TextView) findViewById(R.id.days_woff);
		TextView daysCO = (TextView) findViewById(R.id.days_co);
		TextView daysOthLeav = (TextView) findViewById(R.id.days_othleav);
		TextView grossTotEarn = (TextView) findViewById(R.id.gross_totearn);
		totalEarningsView = (TextView) findViewById(R.id.amnt_totearn);
		employeeDeductionsView = (TextView) findViewById(R.id.emp_amnt_totDeduc);
		TextView grossTotDeduc = (TextView) findViewById(R.id.gross_totDeduc);
		totalDeductionsView = (TextView) findViewById(R.id.amnt_totDeduc);
		ListView lvEarningList = (ListView) findViewById(R.id.list_pay_earn);
		ListView lvDedutionList = (ListView) findViewById(R.id.list_pay_deduct);
		netPaymentView = (TextView) findViewById(R.id.netpayment);
		bankNameView = (TextView) findViewById(R.id.bank_name);
		accountNumberView = (TextView) findViewById(R.id.acc_num);
		basicView = (TextView) findViewById(R.id.basic_amt_tv);
		hraView = (TextView) findViewById(R.id.hra_amt_tv);
		conveyanceView = (TextView) findViewById(R.id.con_amt_tv);
		otherAllowanceView = (TextView) findViewById(R.id.others_amt_tv);
		pfView = (TextView) findViewById(R.id.pf_amt_tv);
		ptView = (TextView) findViewById(R.id.pt_amt_tv);
		lwfView = (TextView) findViewById(R.id.lwf_amt_tv);
		employerPfView = (TextView) findViewById(R.id.emp_pf_amt_tv);
		employerLwfView = (TextView) findViewById(R.id.emp_lwf_amt_tv);

		personalInfoLayout = (LinearLayout) findViewById(R.id.personal_info_lt);
		nameView = (TextView) findViewById(R.id.name_tv);
		designationView = (TextView) findViewById(R.id.designation_tv);
		codeView = (TextView) findViewById(R.id.code_tv);
		dojView = (TextView) findViewById(R.id.doj_tv);
		esicView = (TextView) findViewById(R.id.esic_no);
		pfNumberView = (TextView) findViewById(R.id.pf_no);
		branchView = (TextView) findViewById(R.id.branch_tv);
		departmentView = (TextView) findViewById(R.id.depart_tv);
		TextView techView = (TextView) findViewById(R.id.tech_tv);
		gradeView = (TextView) findViewById(R.id.grade_tv);
		uanView = (TextView) findViewById(R.id.uan_tv);
		TextView entityView = (TextView) findViewById(R.id.entity_tv);


		backButton = (ImageView) findViewById(R.id.btn_back);
		arrowButton = (ImageView) findViewById(R.id.arrow_img);
		backButton.setOnClickListener(this);
		arrowButton.setOnClickListener(this);
	}

	/**
	 * Fills only the summary labels, from the static payslipData. The per-head amounts are filled
	 * later, from the network reply.
	 */
	private void showPayslipValues() {
		daysPresentView.setText(payslipData.getDaysPresent());
		daysPaidView.setText(payslipData.getDaysPaid());
		empUanView.setText(payslipData.getUanNo());
		totalEarningsView.setText(payslipData.getTotalEarnings());
		totalDeductionsView.setText(payslipData.getTotalDeductions());
		employeeDeductionsView.setText(payslipData.getEmployeeDeductions());
		netPaymentView.setText(payslipData.getNetPayment());
		bankNameView.setText(payslipData.getBankName());
		accountNumberView.setText(payslipData.getAccountNumber());
	}

	// Show Progress bar
	private void showProgress(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else
			progressDialog = ProgressDialog
					.show(ISSPayslipMonth.this, "",
							message, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the window goes away, so a request still in flight does not
		// leave a dialog attached to a destroyed activity.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.arrow_img:
				// The panel becomes visible before the reply arrives. Its labels keep their
				// earlier text until the personal-info rows are parsed.
				personalInfoLayout.setVisibility(View.VISIBLE);
				// Unlike the payslip URL, this carries no month or year. getRequestType recognises
				// it by personalInfoPath and returns 451.
				detailsUrl = "https://api.hrportal.example/"
						+ ApiUrls.personalInfoPath
						+ "?iEmpKey="
						+ SFMApp.sessionManager.getEmpKey() +"&code="+ SFMApp.sessionManager.getCode();
				Log.e("-------url ", detailsUrl);
				// An AsyncTask instance can execute only once, so every tap creates a new task.
				new PayslipFetchTask().execute(detailsUrl);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iss_payslip_month);
		bindViews();
		intent = getIntent();
		// If either extra is missing, the value is null, and string concatenation below puts the
		// text null into the query.
		monthParam = intent.getStringExtra("vcMonth");
		yearParam = intent.getStringExtra("vcYear");
		// Runs before the fetch, so the totals show at once from the shared object while the
		// per-head labels wait for the reply.
		showPayslipValues();
		// The query carries the key, year, month and code in that order. With a month extra of
		// "7", for example, it contains iMonth=7.
		payslipUrl = "https://api.hrportal.example/"
				+ ApiUrls.payslipDetailPath
				+ "?iEmpKey="
				+ SFMApp.sessionManager.getEmpKey() + "&iYear=" + yearParam
				+ "&iMonth=" + monthParam+"&code="+ SFMApp.sessionManager.getCode();

		Log.e("-------url ", payslipUrl);
		new PayslipFetchTask().execute(payslipUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			// Shows the session's employee name followed by a fixed suffix.
			employeeNameView.setText(SFMApp.sessionManager.getEmployeeName() + " , Finance and Admin");
		}
	}

	/**
	 * Handles one URL per instance. requestType is written in doInBackground and read in
	 * onPostExecute; AsyncTask makes fields set in the background step visible to onPostExecute.
	 */
	class PayslipFetchTask extends AsyncTask<String, String, String> {
		private int requestType;

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				String requestUrl = uri[0];
				Log.e("URL", requestUrl);
				// For a personal-info request, the dialog that onPreExecute just opened is closed
				// as soon as the background work starts. Only payslip requests keep it up until
				// parsing ends.
				requestType = getRequestType(requestUrl);
				if (requestType == 451)
					dismissProgress();
				HttpGet httpGet = new HttpGet(requestUrl);
				response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				// Any non-200 status closes the body and throws; the catch below logs it and
				// leaves responseString null. Connection failures take the same path, so
				// onPostExecute sees null and shows "No Records Found".
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// The no-argument toString decodes the bytes with the platform's default
					// charset.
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

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// starts.
			showProgress(loadingMessage);
		}

		// Shows the fetched data once the background request has finished
		@Override
		protected void onPostExecute(String result) {
			Log.e("responseString : ", "" + result);
			// Only null or the exact text "[]" counts as empty. A reply such as "[ ]" is parsed
			// instead; the loop runs zero times and the dialog closes two seconds later.
			if (result == null || result.equals("[]")) {
				Log.e("No data : ", "" + result);
				Toast.makeText(getApplicationContext(), "No Records Found", Toast.LENGTH_SHORT).show();
				dismissProgress();
			} else {
				try {
					switch (requestType) {
						case 450:
							// Each element is one salary head. Rows are handled in order, so a
							// later row for the same head overwrites the label set by an earlier
							// one.
							JSONArray jsonArray = new JSONArray(result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String iEmpKey = obj.getString("iEmpKey");
								String vcSalHeadSubName = obj.getString("vcSalHeadSubName");
								String iSalHeadSubAmt = obj.getString("iSalHeadSubAmt");
								String vcSalHeadName = obj.getString("vcSalHeadName");
								PayslipData payslipData = new PayslipData();
								payslipData.setEmpKey(iEmpKey);
								payslipData.setSalHeadSubName(vcSalHeadSubName);
								payslipData.setSalHeadSubAmt(iSalHeadSubAmt);
								payslipData.setSalHeadName(vcSalHeadName);
								// A sub-name that reads null resets the four earning labels to 0.
								// The deduction and employer labels keep their current text.
								if (vcSalHeadSubName.equalsIgnoreCase("null")) {
									basicView.setText("0");
									hraView.setText("0");
									conveyanceView.setText("0");
									otherAllowanceView.setText("0");
								} else {
									// Matching ignores case, and the first matching branch wins.
									// PF appears twice: vcSalHeadName picks the employee label for
									// "Employee Contribution" and the employer label for "Employer
									// Contribution". A head that matches no branch changes no
									// label.
									if (vcSalHeadSubName.equalsIgnoreCase("Basic"))
										basicView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("HRA"))
										hraView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("Conveyance Allowance"))
										conveyanceView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("Other Allowance"))
										otherAllowanceView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("PF") && vcSalHeadName.equalsIgnoreCase("Employee Contribution"))
										pfView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("LWF-Employee"))
										lwfView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("PT"))
										ptView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("PF") && vcSalHeadName.equalsIgnoreCase("Employer Contribution"))
										employerPfView.setText(iSalHeadSubAmt);
									else if (vcSalHeadSubName.equalsIgnoreCase("LWF-Employer"))
										employerLwfView.setText(iSalHeadSubAmt);
								}
							}
							// onPostExecute runs on the main thread, so this Handler posts there.
							// If the activity is destroyed within the two seconds, onDestroy has
							// already closed the dialog and the runnable finds nothing showing.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// This method will be executed once the timer is over
									dismissProgress();
								}
							}, 2000);
							break;
						default:
							// Reached for a personal-info reply (451) and for an unrecognised URL
							// (0).
							jsonArray = new JSONArray(result);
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

								// Only these ten parsed values reach the screen. With several
								// rows, the last row's values are the ones left showing.
								nameView.setText(vcEmployeeName);
								designationView.setText(vcDesignation);
								codeView.setText(vcEmpID);
								dojView.setText(vcDateOfJoin);
								esicView.setText(vcESIC);
								pfNumberView.setText(vcPF);
								branchView.setText(vcBranchName);
								departmentView.setText(vcDepartment);
								gradeView.setText(vcGrade);
								uanView.setText(vcUANNo);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// This method will be executed once the timer is over
									dismissProgress();
								}
							}, 2000);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
				}
			}
		}
	}
}
