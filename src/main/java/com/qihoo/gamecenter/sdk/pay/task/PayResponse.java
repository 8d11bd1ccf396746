package com.qihoo.gamecenter.sdk.pay.task;

/**
 * What the pay server says about an order.
 */
public final class PayResponse {

    private PayResponse() {
    }

    /** An order's detail: its id, a tip for the user and a help page. */
    public static class PayResponseDetail {
        private final String orderId;
        private final String tip;
        private final String helpUrl;

        public PayResponseDetail(String orderId, String tip, String helpUrl) {
            this.orderId = orderId;
            this.tip = tip;
            this.helpUrl = helpUrl;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getTip() {
            return tip;
        }

        public String getHelpUrl() {
            return helpUrl;
        }
    }
}
