package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkUserPrinter;

/** A printer the store set up itself (e.g. a kitchen printer of its own), as kept on this till. */
public class LocalUserPrinter {
    private SdkUserPrinter userPrinter;

    public LocalUserPrinter(SdkUserPrinter userPrinter) {
        this.userPrinter = userPrinter;
    }

    public SdkUserPrinter getUserPrinter() {
        return userPrinter;
    }
}
