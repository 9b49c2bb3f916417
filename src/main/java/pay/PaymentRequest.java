/*
 * Carries the fields of one announcement request, filled in through the builder and fixed
 * afterwards because every field is final. A builder field that is never set stays null, and
 * showResult stays false.
 */
package pay;

/** What the pay announcement is asked to say: the amount, and where it came from. */
public class PaymentRequest {
    public final String source;
    public final String scene;
    /**
     * Kept as text, so the caller formats the amount before building.
     */
    public final String amount;
    public final Object extra;
    public final boolean showResult;

    private PaymentRequest(PaymentRequestBuilder builder) {
        source = builder.source;
        scene = builder.scene;
        amount = builder.amount;
        extra = builder.extra;
        showResult = builder.showResult;
    }

    public static class PaymentRequestBuilder {
        private String source;
        private String scene;
        private String amount;
        private Object extra;
        private boolean showResult;

        public PaymentRequestBuilder source(String source) {
            this.source = source;
            return this;
        }

        public PaymentRequestBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public PaymentRequestBuilder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public PaymentRequestBuilder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        public PaymentRequestBuilder showResult(boolean showResult) {
            this.showResult = showResult;
            return this;
        }

        /**
         * Copies the builder's current values, so changing the builder and building again leaves
         * requests already built untouched.
         */
        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
