/*
 * Serializable bean for a guider with a uid, a name and a job number.
 */
package cn.valririo.www.vo;

public class SdkGuider implements java.io.Serializable {
    private long uid;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Has a getter but no setter in this class, so objects filled only through its setters report
     * null.
     */
    private String jobNumber;

    public String getJobNumber() {
        return jobNumber;
    }
}
