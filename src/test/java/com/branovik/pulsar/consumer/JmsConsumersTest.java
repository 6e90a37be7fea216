/*
 * Runs the seven consumers against a live Pulsar broker in a full Spring Boot context, with the
 * handler service replaced by a Mockito mock so that each test checks which handler received which
 * JSON. Consumption is asynchronous, so the checks for expected calls wait up to 10 seconds. The
 * tests cover routing from topic to handler, skipping an empty message, redelivery after a handler
 * throws, and the jms.portal and jms.bpmRuntime settings that decide which consumers exist.
 */
package com.branovik.pulsar.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.branovik.BackendApplication;
import com.branovik.base.jms.JmsConsumerService;
import com.branovik.base.jms.JmsProducer;
import com.branovik.pulsar.config.PulsarCommon;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Schema;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The seven consumers against the real broker, in the same context as DefaultJmsProducerTest
 */
@SpringBootTest
class JmsConsumersTest {

    /**
     * The four consumers expected to exist unless jms.portal is false.
     */
    private static final List<Class<?>> PORTAL = List.of(JmsMessageConsumer.class, JmsSysLogConsumer.class,
            JmsUrlConsumer.class, SysTypeChangeConsumer.class);

    /**
     * The three consumers that jms.bpmRuntime switches on and off in the same way.
     */
    private static final List<Class<?>> BPM_RUNTIME = List.of(JmsBpmTestCaseConsumer.class,
            JmsPublishExtendJarConsumer.class, JmsRemoveExtendClassConsumer.class);

    /**
     * Replaces the handler bean with a Mockito mock, so the consumers call the mock and the tests
     * can verify those calls.
     */
    @MockBean
    JmsConsumerService jmsConsumerService;

    @Autowired
    JmsProducer jmsProducer;

    @Autowired
    PulsarCommon pulsarCommon;

    /**
     * Injected so that its private consumer field can be read by reflection to force a redelivery.
     */
    @Autowired
    JmsBpmTestCaseConsumer jmsBpmTestCaseConsumer;

    @Test
    void eachTopicReachesItsOwnHandler() {
        Map<String, BiConsumer<JmsConsumerService, String>> handlers = Map.of(
                "eipTopic", JmsConsumerService::handlerJmsMessage,
                "sysLogQueue", JmsConsumerService::handlerSysLog,
                "sysExternalInterfaceQueue", JmsConsumerService::handlerUrlMessage,
                "sysTypeChangeTopic", JmsConsumerService::handlerSysTypeChange,
                "bpmTestCase", JmsConsumerService::handlerAutoTest,
                "bpmPublishExtendJar", JmsConsumerService::handlerPublishJar,
                "bpmRemoveExtendClass", JmsConsumerService::handlerRemoveExtendClass);

        // Sends one map per topic; the handler should receive that map's JSON, for example the
        // string {"to":"sysLogQueue"} for sysLogQueue.
        handlers.keySet().forEach(topic -> jmsProducer.sendToTopic(Map.of("to", topic), topic));
        // verify with timeout returns a proxy that waits up to 10 seconds for the call; applying
        // the method reference to it checks that this exact handler got its topic's JSON, so a
        // topic routed to another handler fails its check.
        handlers.forEach((topic, handler) ->
                handler.accept(verify(jmsConsumerService, timeout(10000)), "{\"to\":\"" + topic + "\"}"));
    }

    @Test
    void emptyMessageIsSkippedAndTheNextOneArrives() throws Exception {
        // Publishes directly through PulsarCommon rather than JmsProducer, so an empty string
        // reaches the queue unchanged.
        pulsarCommon.sendSyncMessage("sysLogQueue", Schema.STRING, "");
        pulsarCommon.sendSyncMessage("sysLogQueue", Schema.STRING, "{\"after\":\"empty\"}");

        verify(jmsConsumerService, timeout(10000)).handlerSysLog("{\"after\":\"empty\"}");
        // Checked only after the later message has been handled, by which time the earlier empty
        // one would already have reached the handler had the consumer passed it on.
        verify(jmsConsumerService, never()).handlerSysLog("");
    }

    @Test
    void handlerExceptionDoesNotStopItsConsumerAndItsMessageComesAgain() throws Exception {
        // The first call with "bad" throws and later calls return normally, so the first delivery
        // fails and the redelivered copy succeeds.
        doThrow(new IllegalArgumentException("not JSON")).doNothing().when(jmsConsumerService).handlerAutoTest("bad");
        pulsarCommon.sendSyncMessage("bpmTestCase", Schema.STRING, "bad");
        // A second message shows that the consumer keeps receiving after its handler has thrown.
        pulsarCommon.sendSyncMessage("bpmTestCase", Schema.STRING, "{\"after\":\"bad\"}");

        verify(jmsConsumerService, timeout(10000)).handlerAutoTest("{\"after\":\"bad\"}");
        // what the negative ack's 60 s redelivery delay would bring, now
        ((Consumer<?>) ReflectionTestUtils.getField(jmsBpmTestCaseConsumer, "consumer")).redeliverUnacknowledgedMessages();
        // times(2) counts the failed first delivery plus the one forced above; it shows that the
        // failed message was never acknowledged.
        verify(jmsConsumerService, timeout(10000).times(2)).handlerAutoTest("bad");
    }

    @Test
    void eachSideStartsOnlyWhenItsSettingIsTrue() {
        // Each call starts a separate second context with one side switched off; the other side
        // keeps its default setting, and its consumers must still be created.
        assertStartedConsumers("--jms.bpmRuntime=false", PORTAL, BPM_RUNTIME);
        assertStartedConsumers("--jms.portal=false", BPM_RUNTIME, PORTAL);
    }

    private void assertStartedConsumers(String setting, List<Class<?>> started, List<Class<?>> notStarted) {
        // The setting is passed as a command-line argument, which overrides the application
        // configuration; try-with-resources closes the context after the checks.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(BackendApplication.class).run(setting)) {
            // Requiring exactly one bean per type catches duplicate consumers as well as missing
            // ones; the simple name labels any assertion that fails.
            started.forEach(type -> assertEquals(1, context.getBeanNamesForType(type).length, type.getSimpleName()));
            notStarted.forEach(type -> assertEquals(0, context.getBeanNamesForType(type).length, type.getSimpleName()));
            // they share their subscriptions with this class's context: stop them
            started.forEach(type -> ReflectionTestUtils.invokeMethod(context.getBean(type), "close"));
        }
    }
}
