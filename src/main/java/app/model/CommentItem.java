package app.model;

/**
 * One comment on a knowledge bank article (GetKnowledgeBankComment reply). Each field stands for
 * the JSON key named beside it.
 */
public class CommentItem {
    /**
     * The two keys start at 0 and the three text fields start as "", so an item whose setters are
     * never called returns 0 or "" rather than null.
     */
    private int knowledgeBankKey; // iKnowledgeBankKey
    private int employeeKey; // iEmpKey
    private String employeeName = ""; // vcEmployee
    private String commentDate = ""; // vcCommentDtTm
    private String comment = ""; // vcComments

    public int getKnowledgeBankKey() {
        return knowledgeBankKey;
    }

    public void setKnowledgeBankKey(int knowledgeBankKey) {
        this.knowledgeBankKey = knowledgeBankKey;
    }

    public int getEmployeeKey() {
        return employeeKey;
    }

    public void setEmployeeKey(int employeeKey) {
        this.employeeKey = employeeKey;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
