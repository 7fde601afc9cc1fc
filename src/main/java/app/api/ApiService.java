/*
 * Declares the server endpoints as a Retrofit interface: each method returns a Call that sends
 * nothing until the caller executes or enqueues it, and its response body is converted to the
 * declared list or StatusResponse type. The read endpoints send employee, company or expense keys
 * as query parameters, and each of them ends with the code parameter. The three posts send a
 * prebuilt JSON string as the body instead.
 */
package app.api;

import app.model.BillItem;
import app.model.LeaveItem;
import app.model.PayslipData;
import app.model.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface ApiService {

    @GET("api/Employee/GetPayslipList")
    Call<List<PayslipData>> getPayslipList(@Query("iEmpKey") String employeeKey, @Query("iYear") String year,@Query("code") String authParam);

    @GET("api/LeaveRequest/GetLeaveApprovalList")
    Call<List<LeaveItem>> getLeaveApprovalList(@Query("iEmpKey") String employeeKey,@Query("code") String authParam);

    @GET("api/LeaveRequest/GetLeaveType")
    Call<List<LeaveItem>> getLeaveTypes(@Query("iCompKey") String companyKey,@Query("code") String authParam);

    @GET("api/CompanyExpense/GetCurrency")
    Call<List<BillItem>> getCurrency(@Query("code") String authParam);

    @GET("api/CompanyExpense/GetExpenseHead")
    Call<List<BillItem>> getExpenseHeads(@Query("iExpenseGrpKey") String expenseGroupKey, @Query("iExpenseCatKey") String expenseCategoryKey,
                                            @Query("iSoftKey") String softKey, @Query("iCityKey") String cityKey, @Query("code") String authParam);

    /**
     * The header only labels the body; the caller builds the JSON text, and this post carries no
     * code parameter.
     */
    @Headers("Content-Type: application/json")
    @POST("api/LeaveRequest/UpdateStatus")
    Call<StatusResponse> updateLeaveStatus(@Body String leaveRequest);

    @GET("api/CompanyExpense/GetTravalExpList")
    Call<List<BillItem>> getTravelExpenses(@Query("iTravelKey") String travelKey,@Query("iSoftKey") String softKey,@Query("code") String authParam);

    @GET("api/CompanyExpense/GetExpenseGroup")
    Call<List<BillItem>> getExpenseGroups(@Query("iExpType") String expenseType,@Query("iSoftKey") String softKey,@Query("code") String authParam);

    @Headers("Content-Type: application/json")
    @POST("/api/LeaveRequest/AddNewLeave")
    Call<StatusResponse> addLeave(@Body String leaveRequest);

    /**
     * Adds one bill to a travel entry; the body is ready-made JSON, as for the leave posts.
     */
    @Headers("Content-Type: application/json")
    @POST("api/CompanyExpense/AddTravalExpBill")
    Call<StatusResponse> addTravelExpenseBill(@Body String bill);

    @GET("api/LeaveRequest/GetLeaveRequest")
    Call<List<LeaveItem>> getLeaveRequests(@Query("iEmpKey") String employeeKey, @Query("code") String authParam);
}
