package com.branovik.base.context;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's sign-in, which is not rebuilt here: the current tenant
 * is the one set as base.tenantId in application.yml.
 */
@Component
public class StubBaseContext implements BaseContext {

    @Value("${base.tenantId}")
    private String tenantId;

    @Override
    public String getCurrentTenantId() {
        return tenantId;
    }
}
