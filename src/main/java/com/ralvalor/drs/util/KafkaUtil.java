/*
 * Wraps a supplied Kafka Producer to send plain-string or JSON-serialized messages to a topic
 * without waiting, and logs each send's result from a callback. The caller supplies the configured
 * producer and ends its use through closeKafkaProducer.
 */
package com.ralvalor.drs.util;

import com.alibaba.fastjson.JSON;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaUtil {

    private static final Logger logger = LoggerFactory.getLogger(KafkaUtil.class);

    private Producer<String, String> producer;

    public KafkaUtil(Producer<String, String> producer)
    {
        this.producer = producer;
    }

    public void sendMsgToKafka(String topic, String msg)
    {
        // The key is the current time in milliseconds as text, so messages sent in the same
        // millisecond share a key.
        ProducerRecord record = new ProducerRecord(topic, String.valueOf(System.currentTimeMillis()), msg);
        sendMsgToKafka(record);
    }

    public void sendMsgToKafka(String topic, Object msg)
    {
        ProducerRecord record = new ProducerRecord(topic, String.valueOf(System.currentTimeMillis()), JSON.toJSONString(msg));
        sendMsgToKafka(record);
    }

    private void sendMsgToKafka(ProducerRecord record)
    {
        // send returns at once, and success or failure is reported later through the callback on
        // the producer's I/O thread.
        this.producer.send(record, new KafkaCallback());
    }

    public void closeKafkaProducer()
    {
        this.producer.close();
    }

    static class KafkaCallback
            implements Callback
    {
        @Override
        public void onCompletion(RecordMetadata recordMetadata, Exception e)
        {
            if (e != null)
            {
                KafkaUtil.logger.error("kafka 生产者发送消息失败:", e);
            }
            else
            {
                KafkaUtil.logger.debug("kafka 生产者发送消息成功!");
            }
        }
    }
}
