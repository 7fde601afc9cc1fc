package app.model;

/**
 * One knowledge bank article (GetKBDetails reply). Each field stands for the JSON key named
 * beside it; the title is vcImageName without ".jpg".
 */
public class PolicyItem {
    /**
     * This holds the same iKnowledgeBankKey value as CommentItem's key, which is what links a
     * comment to its article.
     */
    private int knowledgeBankKey; // iKnowledgeBankKey
    /**
     * The title is vcImageName without ".jpg"; for example, "Leave.jpg" gives the title "Leave".
     */
    private String title = ""; // vcImageName without ".jpg"
    /**
     * The document (documentName, documentUrl) and the image (imageName, imageUrl) come from
     * different keys and are set separately.
     */
    private String documentName = ""; // vcFileName
    private String documentUrl = ""; // vcFilePath
    private String imageName = ""; // vcImageName
    private String imageUrl = ""; // vcImagePath

    public int getKnowledgeBankKey() {
        return knowledgeBankKey;
    }

    public void setKnowledgeBankKey(int knowledgeBankKey) {
        this.knowledgeBankKey = knowledgeBankKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
