/*
 * Holds the server base URL, three endpoint paths and a set of query-parameter and column names as
 * static fields. None of the fields is final, so any code can reassign one at run time and every
 * later reader sees the new value. The base URL ends with a slash and the paths start without one,
 * so plain concatenation gives a single separator.
 */
package app.config;

public class ApiUrls {

    public static String baseUrl = "https://staff-api.example/";
    public static String attendanceDetailPath = "api/EmployeeAttendance/GetEmpAttendanceDetail";
    public static String payslipDetailPath = "api/Employee/GetPayslipDetails";
    public static String personalInfoPath = "API/Employee/GetPersonalInfo";

    public static String codeParam = "code";
    public static String employeeKeyParam = "iEmpKey";
    public static String clientCodeParam = "vcClientCode";
    public static String knowledgeBankKeyParam = "iKnowledgeBankKey";
    public static String likeFlagParam = "iLikeFlg";
    public static String likeDateParam = "vcLikeDtTM";
    public static String commentsParam = "vcComments";
    public static String commentDateParam = "vcCommentDtTm";
    public static String knowledgeBankKeyColumn = "iKBKey";
    public static String knowledgeBankKeyQueryParam = "iKBKey";
    public static String employeeParam = "vcEmployee";
}
