/*
 * Starts an in-JVM ZooKeeper and a single Kafka broker on free local ports. It records the
 * broker's address as a data source and binds local table WF4_KAFKA to a type-4 outside object. It
 * then sends messages through the JSON-RPC query call and reads them back from the topic with a
 * plain consumer. The static fields carry the servers from seed to stop, and the broker address to
 * the test's consumer. The broker must be up and its address known before the data source row is
 * written, and clearCache runs only after every row is in place.
 */
package com.ralvalor.drs.workflow;

import static com.ralvalor.drs.TypeFourBinding.assertFails;
import static com.ralvalor.drs.TypeFourBinding.jdbc;
import static com.ralvalor.drs.TypeFourBinding.queryData;
import static com.ralvalor.drs.TypeFourBinding.rows;
import static com.ralvalor.drs.TypeFourBinding.rpc;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.TypeFourBinding;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;
import scala.Option;

/**
 * Type 4 KafkaCommon: the message after msgData=' in the query condition goes to the topic named by the outside
 * table's owner, on the brokers of the data source's URL; here a real broker (Kafka 2.8 with ZooKeeper, in this JVM).
 */
public class KafkaCommonWorkFlowTest {

    /**
     * App key registered in seed and used as the caller of every rpc in send.
     */
    static final String APP = "wf4KafkaApp";
    static final String TOPIC = "wf4-topic";
    static final JSONObject USER = JSON.parseObject("{\"userId\":\"u6\",\"userName\":\"测试六\",\"userDeptNo\":\"540100\",\"sfzh\":\"540102198001010066\"}");

    /**
     * Kept so stop can shut down what seed started.
     */
    static ServerCnxnFactory zk;
    static KafkaServer broker;
    static String brokers;

    @BeforeClass
    public static void seed() throws Exception {
        DrsTestServer.start();
        File dir = Files.createTempDirectory("wf4-kafka").toFile();
        // Port 0 lets the OS pick a free port for ZooKeeper; 16 caps its client connections.
        zk = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 16);
        // Snapshots and transaction log share one directory, with a 2000 ms tick.
        zk.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000));
        int port;
        // Binding port 0 and closing the socket yields a port number for the broker listener,
        // which cannot use 0 because the data source URL needs the real port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        brokers = "127.0.0.1:" + port;
        Properties p = new Properties();
        p.put("zookeeper.connect", "127.0.0.1:" + zk.getLocalPort());
        p.put("broker.id", "0");
        p.put("listeners", "PLAINTEXT://" + brokers);
        p.put("log.dirs", new File(dir, "logs").getAbsolutePath());
        // With one broker, the internal offsets topic cannot be created at a replication factor
        // above 1.
        p.put("offsets.topic.replication.factor", "1");
        // No topic is created here, so the first message produced to TOPIC creates it.
        p.put("auto.create.topics.enable", "true");
        // Option.empty means no thread-name prefix.
        broker = new KafkaServer(KafkaConfig.fromProps(p), Time.SYSTEM, Option.<String>empty(), false);
        broker.startup();
        // Deleting before inserting, and replace for the app, let the test run again against the
        // same database without key clashes.
        jdbc("delete from T_OUTSIDE_DATASOURCE where C_ID = 'DS-WF4-KAFKA'",
                "insert into T_OUTSIDE_DATASOURCE (C_ID, C_DATASOURCE_NAME, C_URL, C_DB_USER, C_DB_PASS, C_DATASOURCE_TYPE, C_RES_DATA_TYPE)"
                        + " values ('DS-WF4-KAFKA', 'kafka', '" + brokers + "', '', '', 1, 0)",
                "replace into T_THIRD_PARTY_APP (C_APPKEY, C_APP_NAME, N_STATUS, C_APP_PKG, C_IF_ENABLE) values ('" + APP
                        + "', 'wf4 kafka', 1, 'com.test.wf4k', '1')");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(TypeFourBinding.DB, "drs", "drs")) {
            // Binds local table WF4_KAFKA as type 4 with TOPIC in the owner slot and maps column
            // msgData to msgData, owned by APP.
            TypeFourBinding.bind(c, "WF4_KAFKA", "OT_WF4_KAFKA", "kafka", "DS-WF4-KAFKA", "com.ralvalor.drs.workflow.business.KafkaCommon", 4,
                    TOPIC, null, APP, "WF4P-WF4_KAFKA", "msgData/msgData");
        }
        TypeFourBinding.clearCache();
    }

    @AfterClass
    public static void stop() {
        // Null checks let stop run even when seed failed before starting a server.
        if (broker != null) {
            broker.shutdown();
        }
        if (zk != null) {
            zk.shutdown();
        }
    }

    /**
     * Queries field msgData of WF4_KAFKA under the given condition, page 1 of 10, and renders the
     * reply with its total.
     */
    static String send(String condition) throws Exception {
        return rows(rpc(APP, USER, "query", queryData("WF4_KAFKA", "msgData", condition, 1, 10)), true);
    }

    @Test
    public void messageOfTheConditionGoesToTheOwnersTopic() throws Exception {
        // Each accepted message answers "#0", with no rows. The second call shows spaces around
        // '=' are accepted.
        assertEquals("#0", send("msgData='{\"jqbh\":\"XZ001\",\"zt\":\"1\"}'"));
        assertEquals("#0", send("msgData = '第二条'"));
        // no msgData in the condition: nothing is sent
        assertFails(send("other='x'"), "传输condition 格式异常!");

        Properties p = new Properties();
        p.put("bootstrap.servers", brokers);
        p.put("key.deserializer", StringDeserializer.class.getName());
        p.put("value.deserializer", StringDeserializer.class.getName());
        List<String> got = new ArrayList<String>();
        // The consumer uses assign rather than subscribe, so it needs no group id.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(p)) {
            TopicPartition tp = new TopicPartition(TOPIC, 0);
            consumer.assign(Collections.singletonList(tp));
            // The log directory is a fresh temp directory, so reading from offset 0 sees only this
            // run's messages, including those sent before the consumer existed.
            consumer.seekToBeginning(Collections.singletonList(tp));
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 s and stops as soon as two records have arrived.
            while (got.size() < 2 && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    got.add(r.value());
                }
            }
        }
        // A single partition keeps the two messages in the order they were sent.
        assertEquals("[{\"jqbh\":\"XZ001\",\"zt\":\"1\"}, 第二条]", got.toString());
    }
}
