/*
 * Supplies the current tenant id, which the producer test puts into the JSON it expects.
 */
package com.branovik.base.context;

/**
 * 当前上下文，由平台的登录提供
 */
public interface BaseContext {

    String getCurrentTenantId();
}
