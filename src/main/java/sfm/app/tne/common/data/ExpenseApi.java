package sfm.app.tne.common.data;

import android.os.Handler;
import android.os.Looper;

import app.api.ApiService;
import app.config.ApiUrls;
import app.model.BillItem;
import app.model.LeaveItem;
import app.model.PayslipData;
import app.model.StatusResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one Retrofit client for the HR and expense REST calls (ApiService at ApiUrls.baseUrl).
 * The scalars converter comes before Gson so that the String bodies of addLeave,
 * updateLeaveStatus and addBill go out as raw JSON.
 */
public class ExpenseApi {
    /**
     * Created lazily in getInstance, so one Retrofit client and one ApiService serve the whole
     * process.
     */
    private static ExpenseApi instance;
    private final ApiService service;

    private ExpenseApi() {
        // Converters are tried in the order they are added. A String body is claimed by the
        // scalars converter, and any other type falls through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // the screens' callbacks touch views: deliver them on the main thread
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // create builds the service proxy once. Each method below returns a fresh, unstarted Call
        // that the caller must enqueue or execute.
        service = retrofit.create(ApiService.class);
    }

    /**
     * synchronized so that two threads calling it first at the same time cannot build two clients.
     */
    public static synchronized ExpenseApi getInstance() {
        if (instance == null) {
            instance = new ExpenseApi();
        }
        return instance;
    }

    public Call<List<BillItem>> fetchHeads(String expenseGroupKey, String expenseCategoryKey, String softKey, String cityKey, String authParam) {
        return service.getExpenseHeads(expenseGroupKey, expenseCategoryKey, softKey, cityKey, authParam);
    }

    public Call<List<BillItem>> fetchBills(String travelKey, String softKey, String authParam) {
        return service.getTravelExpenses(travelKey, softKey, authParam);
    }

    /**
     * The caller builds the JSON string, and it is passed on unchanged.
     */
    public Call<StatusResponse> addBill(String bill) {
        return service.addTravelExpenseBill(bill);
    }

    public Call<List<BillItem>> fetchGroups(String expenseType, String softKey, String authParam) {
        return service.getExpenseGroups(expenseType, softKey, authParam);
    }

    public Call<List<PayslipData>> getPayslips(String employeeKey, String year, String authParam) {
        return service.getPayslipList(employeeKey, year, authParam);
    }

    public Call<List<LeaveItem>> getLeavesToApprove(String employeeKey, String authParam) {
        return service.getLeaveApprovalList(employeeKey, authParam);
    }

    public Call<List<LeaveItem>> getLeaveList(String employeeKey, String authParam) {
        return service.getLeaveRequests(employeeKey, authParam);
    }

    public Call<List<LeaveItem>> getLeaveTypes(String companyKey, String authParam) {
        return service.getLeaveTypes(companyKey, authParam);
    }

    public Call<StatusResponse> addLeave(String leaveRequest) {
        return service.addLeave(leaveRequest);
    }

    public Call<StatusResponse> updateLeaveStatus(String leaveRequest) {
        return service.updateLeaveStatus(leaveRequest);
    }
}
