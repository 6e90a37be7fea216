/*
 * Builds one Pulsar client from pulsar.serviceurl after injection and closes it when the bean is
 * destroyed; all producers are created from that client. createProducer returns a producer that
 * the caller must close. sendSyncMessage instead opens a producer for a single message and closes
 * it once the broker has stored that message.
 */
package com.branovik.pulsar.config;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.Schema;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Pulsar公共操作：客户端与生产者
 */
@Component
public class PulsarCommon {

    @Autowired
    private PulsarProperties pulsarProperties;

    private PulsarClient client;

    @PostConstruct
    public void initClient() throws PulsarClientException {
        client = PulsarClient.builder().serviceUrl(pulsarProperties.getServiceurl()).build();
    }

    /**
     * The returned producer belongs to the caller, who must close it; client stays null until
     * initClient has run.
     */
    public <T> Producer<T> createProducer(String topic, Schema<T> schema) throws PulsarClientException {
        return client.newProducer(schema).topic(topic).create();
    }

    /**
     * 同步发送，Broker保存消息后返回
     */
    public <T> void sendSyncMessage(String topic, Schema<T> schema, T message) throws PulsarClientException {
        // Try-with-resources closes the producer after its one send, so no producer outlives the
        // call.
        try (Producer<T> producer = createProducer(topic, schema)) {
            producer.send(message);
        }
    }

    @PreDestroy
    public void close() throws PulsarClientException {
        client.close();
    }
}
