/*
 * Checks what the producer puts on the broker: the tenant filled into Notice and JmsMessage, other
 * objects sent as plain JSON, and keyed, delayed sends. Messages on fixed topics are read back
 * through the application's consumers into a mocked handler service, while the delayed topic is
 * read by a consumer that the test creates itself.
 */
package com.branovik.pulsar.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.branovik.base.context.BaseContext;
import com.branovik.base.jms.JmsConsumerService;
import com.branovik.base.jms.JmsMessage;
import com.branovik.base.jms.JmsProducer;
import com.branovik.base.jms.Notice;
import com.branovik.pulsar.config.PulsarProperties;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.Schema;
import org.apache.pulsar.client.api.SubscriptionType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

/**
 * DefaultJmsProducer against the real broker, read back by the program's own consumers
 */
@SpringBootTest
class DefaultJmsProducerTest {

    @MockBean
    JmsConsumerService jmsConsumerService;

    @Autowired
    JmsProducer jmsProducer;

    @Autowired
    BaseContext baseContext;

    @Autowired
    PulsarProperties pulsarProperties;

    @Test
    void noticeAndJmsMessageGetTheTenantAndOtherObjectsGoOutAsTheyAre() {
        // The two no-argument sends use the default destinations, which the test expects
        // handlerJmsMessage to consume.
        jmsProducer.sendToQueue(new Notice());
        jmsProducer.sendToTopic(new JmsMessage());
        jmsProducer.sendToTopic(Map.of("plain", "object"), "sysExternalInterfaceQueue");

        // Both objects are sent with a null tenantId, so JSON such as {"tenantId":"t1"} for tenant
        // t1 shows that the producer filled it in.
        String tenantJson = "{\"tenantId\":\"" + baseContext.getCurrentTenantId() + "\"}";
        // times(2), because the Notice and the JmsMessage serialize to the same JSON and cannot be
        // told apart.
        verify(jmsConsumerService, timeout(10000).times(2)).handlerJmsMessage(tenantJson);
        verify(jmsConsumerService, timeout(10000)).handlerUrlMessage("{\"plain\":\"object\"}");
    }

    @Test
    void delayedSendArrivesWithItsKeyNotBeforeItsDelayAndObjectsAsJson() throws Exception {
        // The subscription is created before the sends; a new subscription starts at the latest
        // position by default, so earlier messages would be missed.
        try (PulsarClient client = PulsarClient.builder().serviceUrl(pulsarProperties.getServiceurl()).build();
             Consumer<String> consumer = client.newConsumer(Schema.STRING).topic("delayedTopic")
                     .subscriptionName("delayedTopic").subscriptionType(SubscriptionType.Shared).subscribe()) {
            // Taken before the sends, so the 3000 ms check below spans the whole 3-second delay.
            long start = System.currentTimeMillis();
            jmsProducer.sendToTopic("key-1", "later", "delayedTopic", 3, TimeUnit.SECONDS);
            jmsProducer.sendToTopic("key-2", Map.of("plain", "object"), "delayedTopic", 3, TimeUnit.SECONDS);

            // receive returns null if nothing arrives within 20 seconds, and getKey below would
            // then throw.
            Message<String> message = consumer.receive(20, TimeUnit.SECONDS);
            assertTrue(System.currentTimeMillis() - start >= 3000);
            assertEquals("key-1", message.getKey());
            assertEquals("later", message.getValue());
            // The delayed map arrives as its JSON string, the same form as in undelayed sends; the
            // test expects it to arrive after key-1.
            assertEquals("{\"plain\":\"object\"}", consumer.receive(20, TimeUnit.SECONDS).getValue());
        }
    }
}
