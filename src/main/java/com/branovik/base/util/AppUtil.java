/*
 * Stores the application context in a static field when Spring initializes it, so that static code
 * can look up beans by type through getBean. Calling getBean before initialize has run throws
 * NullPointerException, because the field is still null.
 */
package com.branovik.base.util;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Spring上下文工具，在创建任何Bean之前持有上下文（见META-INF/spring.factories）
 */
public class AppUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static ConfigurableApplicationContext context;

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }
}
