/*
 * Binds pulsar.serviceurl from the application configuration; PulsarCommon and the producer test
 * build their Pulsar clients from it.
 */
package com.branovik.pulsar.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Pulsar配置
 */
@Component
@ConfigurationProperties(prefix = "pulsar")
public class PulsarProperties {

    private String serviceurl;

    public String getServiceurl() {
        return serviceurl;
    }

    public void setServiceurl(String serviceurl) {
        this.serviceurl = serviceurl;
    }
}
