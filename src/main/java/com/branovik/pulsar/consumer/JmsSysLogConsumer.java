/*
 * Reads the Pulsar topic sysLogQueue and forwards each non-empty UTF-8 payload to
 * JmsConsumerService.handlerSysLog. initPulsar connects, subscribes and starts a thread that loops
 * in start(), acknowledging after each handled or empty message. A handler exception leads to a
 * negative acknowledgement, and the message is redelivered 60 seconds later. close() releases the
 * Pulsar resources at shutdown or after the loop fails.
 */
package com.branovik.pulsar.consumer;

import com.branovik.base.jms.JmsConsumerService;
import com.branovik.base.util.AppUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.pulsar.config.PulsarProperties;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.SubscriptionInitialPosition;
import org.apache.pulsar.client.api.SubscriptionType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The bean is created only with jms.enable and jms.portal both set to "true".
 */
@Service
@ConditionalOnProperty(prefix = "jms", name = {"enable","portal"}, havingValue = "true")
public class JmsSysLogConsumer {
    private static final Log log = LogFactory.getLog(JmsSysLogConsumer.class);

    @Resource
    JmsConsumerService jmsConsumerService;

    @Autowired
    PulsarProperties pulsarProperties;

    // Both fields start null and are filled in initPulsar before the worker thread starts.
    private PulsarClient client = null;
    private Consumer consumer = null;

    @PostConstruct
    public void initPulsar() throws Exception {
        try {
            this.client = PulsarClient.builder().serviceUrl(pulsarProperties.getServiceurl()).build();
            // Shared lets several application instances divide this subscription's messages.
            // Earliest makes a first-time subscription read from the oldest retained message.
            this.consumer = client.newConsumer()
                    .topic("sysLogQueue")
                    .subscriptionName("sysLogQueue")
                    .subscriptionType(SubscriptionType.Shared)
                    .subscriptionInitialPosition(SubscriptionInitialPosition.Earliest)
                    .negativeAckRedeliveryDelay(60, TimeUnit.SECONDS)
                    .subscribe();
            // The loop runs on this thread because receive blocks indefinitely. If the loop
            // throws, the failure is logged and the connection closed, so no more logs are
            // consumed.
            new Thread(() -> {
                JmsSysLogConsumer jmsSysLogConsumer = AppUtil.getBean(JmsSysLogConsumer.class);
                try {
                    jmsSysLogConsumer.start();
                } catch (Exception e) {
                    log.error("消费Pulsar数据异常，停止Pulsar连接：",e);
                    jmsSysLogConsumer.close();
                }
            }).start();
        } catch (Exception e) {
            // The client is released if it was built, and the exception propagates so that startup
            // fails.
            log.error("Pulsar初始化异常：",e);
            if (client != null) {
                client.close();
            }
            throw e;
        }
    }

    private void start() throws Exception {
        while (true) {
            Message message = consumer.receive();
            String json = new String(message.getData(), StandardCharsets.UTF_8);
            // Empty payloads are not handled but are still acknowledged, so they disappear from
            // the subscription.
            if(StringUtil.isNotEmpty(json)) {
                try {
                    jmsConsumerService.handlerSysLog(json);
                } catch (Exception e) {
                    log.error(String.format("消费Pulsar数据异常，key【%s】，json【%s】：%s", message.getKey(), json,e));
                    // Skipping the acknowledge means the message comes back after 60 seconds, and
                    // keeps coming back while the handler fails.
                    consumer.negativeAcknowledge(message);
                    continue;
                }
            }
            consumer.acknowledge(message);
        }
    }

    // The consumer and the client are closed in that order, each in its own try.
    @PreDestroy
    public void close() {
        try {
            consumer.close();
        } catch (PulsarClientException e) {
            log.error("关闭Pulsar消费者失败：",e);
        }
        try {
            client.close();
        } catch (PulsarClientException e) {
            log.error("关闭Pulsar连接失败：",e);
        }
    }

}
