/*
 * Holds static, non-final path and query-name strings; the two paths end with a query name but no
 * value.
 */
package app.config;

public class ApiPaths {


    public static String validateEmployeePath = "api/validateEmployee?EmpID";
    public static String otpPath = "api/OTP?MobileNo";
    public static String employeeKeyParam = "iEmpKey";
    public static String dateParam = "vcDate";

    public static String codeParam = "code";


}
