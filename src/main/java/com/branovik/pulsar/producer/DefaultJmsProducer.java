/*
 * Serialises outgoing objects to strings and publishes them to Pulsar through PulsarCommon,
 * stamping the current tenant on Notice and JmsMessage objects first. Every queue and topic method
 * ends in the two-argument sendToTopic, which sends synchronously and only logs failures. The
 * five-argument sendToTopic instead builds a short-lived producer per call for keyed, delayed
 * delivery. As the primary JmsProducer, it is active unless jms.enable is set to false.
 */
package com.branovik.pulsar.producer;

import com.branovik.base.context.BaseContext;
import com.branovik.base.jms.JmsMessage;
import com.branovik.base.jms.JmsProducer;
import com.branovik.base.jms.Notice;
import com.branovik.base.util.BeanUtils;
import com.branovik.pulsar.config.PulsarCommon;
import com.branovik.pulsar.config.PulsarProperties;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.Schema;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * JMS生产者默认实现
 * 消息中心默认实现
 */
@Primary
@Service
@ConditionalOnProperty(value = "jms.enable",matchIfMissing = true)
public class DefaultJmsProducer implements JmsProducer {

    private static final Log logger = LogFactory.getLog(DefaultJmsProducer.class);

    /**
     * The default destination when no name is given; it falls back to eipTopic when jms.topic.name
     * is unset.
     */
    @Value("${jms.topic.name:eipTopic}")
    private String  topicName;

    @Resource
    BaseContext baseContext;

    @Autowired
    private PulsarProperties pulsarProperties;

    @Autowired
    private PulsarCommon pulsarCommon;

    @Override
    public void sendToQueue(Object object) {
        sendToTopic(object, topicName);
    }

    @Override
    public void sendToTopic(Object object) {
        sendToTopic(object, topicName);
    }

    /**
     * Queues are not modelled separately: the queue name is used directly as a Pulsar topic name.
     */
    @Override
    public void sendToQueue(Object object, String queueName) {
        sendToTopic(object, queueName);
    }

    @Override
    public void sendToTopic(Object object, String topicName) {
        String msgBody = null;
        // Only Notice and JmsMessage receive the tenant id from BaseContext before serialising;
        // any other object is serialised as it is.
        if (object instanceof Notice) {
            Notice notice = (Notice) object;
            notice.setTenantId(baseContext.getCurrentTenantId());
            msgBody = BeanUtils.ObjectToString(notice);
        } else if (object instanceof JmsMessage) {
            JmsMessage jmsMessage = (JmsMessage) object;
            jmsMessage.setTenantId(baseContext.getCurrentTenantId());
            msgBody = BeanUtils.ObjectToString(jmsMessage);
        } else {
            msgBody = BeanUtils.ObjectToString(object);
        }
        logger.debug("[JMS]:pulsar sendMessage start，body:" + msgBody);
        try {
            // A send failure is logged and swallowed, so callers never see a PulsarClientException
            // from this method.
            pulsarCommon.sendSyncMessage(topicName, Schema.STRING, msgBody);
        } catch (PulsarClientException e) {
            logger.error(String.format("JMS]:pulsar sendMessage error:%s", e.getMessage()));
        }
    }

    @Override
    public void sendToTopic(String key, Object object, String topicName, long delayTime, TimeUnit unit) throws Exception {
        // A new producer is created for each delayed send and closed once send returns.
        Producer producer = pulsarCommon.createProducer(topicName, Schema.STRING);
        producer.newMessage().key(key).value(object instanceof String ? object : BeanUtils.ObjectToString(object))
                .deliverAfter(delayTime, unit).send();
        producer.close();
    }
}
