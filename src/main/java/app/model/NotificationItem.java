package app.model;

/**
 * One notification of the list screen (GetNotificationDetails reply). Each field stands for the
 * JSON key named beside it; iReadFlg 0 means unread.
 */
public class NotificationItem {
    /**
     * The key and readFlag default to 0. An item built without setReadFlag therefore counts as
     * unread.
     */
    private int notificationKey; // iNotificationKey
    /**
     * The field names differ from their keys: title holds vcNotificationName and message holds
     * vcNotificationDetails.
     */
    private String title = ""; // vcNotificationName
    private String message = ""; // vcNotificationDetails
    private String notificationDate = ""; // vcNotificationDate
    /**
     * The attached file (fileName, filePath) and the image (imageName, imageUrl) are separate
     * pairs. Either pair may be left as "".
     */
    private String fileName = ""; // vcFileName
    private String filePath = ""; // vcFilePath
    private String imageName = ""; // vcImageName
    private String imageUrl = ""; // vcImagePath
    private int readFlag; // iReadFlg

    public int getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(int notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
