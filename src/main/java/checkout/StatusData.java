package checkout;

/**
 * The state of the checkout's payment: 0 ready (another value waits for a payment), the pay
 * terminal's result code, the confirmation asked, and whether the ticket is printed, paid and
 * uploaded when it is saved.
 */
public class StatusData {
    private int status;
    private int resultCode;
    private int confirmState;
    public boolean printFlag = true;
    public boolean payFlag;
    public boolean uploadFlag = true;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }
}
