package app.model;

/**
 * A downloadable document from the download list: its name and the URL it is fetched from.
 */
public class DownloadItem {

    private String name;
    /**
     * url starts as null, because the constructor takes only the name; it holds a value only once
     * setUrl is called.
     */
    private String url;

    public DownloadItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
