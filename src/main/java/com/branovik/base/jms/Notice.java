/*
 * Notification carrying a tenant id; the producer test expects the current tenant to be filled in
 * when it is sent.
 */
package com.branovik.base.jms;

/**
 * 消息通知
 */
public class Notice {

    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
