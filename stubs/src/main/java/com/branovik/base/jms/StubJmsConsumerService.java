package com.branovik.base.jms;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the handling of the portal and BPM-runtime services that embed this module,
 * which is not rebuilt here: each handler reads the message's JSON and logs it.
 * A message that is not JSON makes the handler throw, as a real one would.
 */
@Service
public class StubJmsConsumerService implements JmsConsumerService {

    private static final Log log = LogFactory.getLog(StubJmsConsumerService.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void handlerJmsMessage(String json) {
        handle("handlerJmsMessage", json);
    }

    @Override
    public void handlerSysLog(String json) {
        handle("handlerSysLog", json);
    }

    @Override
    public void handlerUrlMessage(String json) {
        handle("handlerUrlMessage", json);
    }

    @Override
    public void handlerSysTypeChange(String json) {
        handle("handlerSysTypeChange", json);
    }

    @Override
    public void handlerAutoTest(String json) {
        handle("handlerAutoTest", json);
    }

    @Override
    public void handlerPublishJar(String json) {
        handle("handlerPublishJar", json);
    }

    @Override
    public void handlerRemoveExtendClass(String json) {
        handle("handlerRemoveExtendClass", json);
    }

    private void handle(String handler, String json) {
        try {
            log.info(String.format("[JMS]:%s got %s", handler, MAPPER.readTree(json)));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
    }
}
