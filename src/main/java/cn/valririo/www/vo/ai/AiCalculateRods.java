/*
 * A mutable bean of a user id and two last-modified times held as strings; nothing here parses or
 * compares them.
 */
package cn.valririo.www.vo.ai;

/**
 * When the store's AI recognition model and its code were last changed.
 */
public class AiCalculateRods {
    private int userId;
    /**
     * Both times are plain strings, so any comparison between them or with another time is left to
     * the code that reads them.
     */
    private String rknnLastModifiedTime;
    private String codeLastModifiedTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRknnLastModifiedTime() {
        return rknnLastModifiedTime;
    }

    public void setRknnLastModifiedTime(String rknnLastModifiedTime) {
        this.rknnLastModifiedTime = rknnLastModifiedTime;
    }

    public String getCodeLastModifiedTime() {
        return codeLastModifiedTime;
    }

    public void setCodeLastModifiedTime(String codeLastModifiedTime) {
        this.codeLastModifiedTime = codeLastModifiedTime;
    }
}
