package app.model;

/**
 * One feedback question of the helpdesk feedback screen, with the rating (1 to 5, 0 = not rated
 * yet) the user gives it.
 */
public class FeedbackItem {
    private int feedbackGroupKey; // iFeedBackGrpKey
    private String feedbackGroupName = ""; // vcFeedbackGroupName
    private String feedbackGroupCaption = ""; // vcFeedbackGroupCaption
    private int feedbackKey; // iFeedBackKey
    private String feedbackName = ""; // vcFeedbackName
    /**
     * The name follows the iWeitage key as it stands.
     */
    private int weightage; // iWeitage
    /**
     * No reply key maps to this field. It starts at 0, meaning not rated yet, and holds 1 to 5
     * only once setRating records the user's choice.
     */
    private int rating;

    public void setFeedbackGroupKey(int feedbackGroupKey) { this.feedbackGroupKey = feedbackGroupKey; }
    public void setFeedbackGroupName(String feedbackGroupName) { this.feedbackGroupName = feedbackGroupName; }
    public void setFeedbackGroupCaption(String feedbackGroupCaption) { this.feedbackGroupCaption = feedbackGroupCaption; }
    public int getFeedbackKey() { return feedbackKey; }
    public void setFeedbackKey(int feedbackKey) { this.feedbackKey = feedbackKey; }
    public void setFeedbackName(String feedbackName) { this.feedbackName = feedbackName; }
    public void setWeightage(int weightage) { this.weightage = weightage; }
    public int getRating() { return rating; }
    public void setRating(int rating) { this.rating = rating; }

    /** The question text shown as the row title: the feedback name. */
    public String getTitle() { return feedbackName; }
}
