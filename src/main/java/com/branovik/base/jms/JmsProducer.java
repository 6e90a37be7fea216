/*
 * Sends an object to a default or named queue or topic; the keyed overload delays delivery by
 * delayTime in unit, and the producer test expects objects to arrive as JSON.
 */
package com.branovik.base.jms;

import java.util.concurrent.TimeUnit;

/**
 * JMS生产者接口
 */
public interface JmsProducer {

    void sendToQueue(Object object);

    void sendToTopic(Object object);

    void sendToQueue(Object object, String queueName);

    void sendToTopic(Object object, String topicName);

    /**
     * 发送带key的延迟消息
     */
    void sendToTopic(String key, Object object, String topicName, long delayTime, TimeUnit unit) throws Exception;
}
