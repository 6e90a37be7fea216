/*
 * Takes each consumed message as a JSON string, one handler per topic; the consumer test pairs
 * each of seven topics with one handler here.
 */
package com.branovik.base.jms;

/**
 * JMS消费处理接口，每个方法处理一个主题的消息JSON
 */
public interface JmsConsumerService {

    void handlerJmsMessage(String json);

    void handlerSysLog(String json);

    void handlerUrlMessage(String json);

    void handlerSysTypeChange(String json);

    void handlerAutoTest(String json);

    void handlerPublishJar(String json);

    void handlerRemoveExtendClass(String json);
}
