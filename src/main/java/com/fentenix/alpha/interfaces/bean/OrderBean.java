package com.fentenix.alpha.interfaces.bean;

import com.fentenix.alpha.interfaces.bean.cashier.CashierPricing;

import java.io.Serializable;

/**
 * One order as the pay page gets it: its pay type, the page or parameters that pay it, whether
 * the page runs hidden and the channel.
 */
public class OrderBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String payType;
    private String payParam;
    private boolean hidden;
    private String payOrderChannel;

    public OrderBean(String payType) {
        this.payType = payType;
    }

    public String getPayParam() {
        return payParam;
    }

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPayOrderChannel(String channel) {
        this.payOrderChannel = channel;
    }

    /** The trade ticket of the current trade. */
    public String getTT() {
        return CashierPricing.getInstance().getTT();
    }
}
