/*
 * A plain data holder for an upgrade offer: five private fields, each with a getter and setter,
 * and no logic or validation. It is Serializable but declares no serialVersionUID, so the default
 * one that the JVM computes from the class shape applies.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** A newer version of the app the server offers. */
public class SdkUpgrade implements Serializable {
    private String edition;
    private String expiredDateTime;
    /**
     * This is a boxed Integer, so it reads null when it was never set, and unboxing it without a
     * check throws NullPointerException.
     */
    private Integer quiet;
    private String url;
    private String news;

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public void setQuiet(Integer quiet) {
        this.quiet = quiet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
