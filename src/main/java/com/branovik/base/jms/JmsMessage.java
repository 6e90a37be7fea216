/*
 * Message carrying a tenant id, which the producer test expects to be filled with the current
 * tenant when sent.
 */
package com.branovik.base.jms;

/**
 * JMS消息
 */
public class JmsMessage {

    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
