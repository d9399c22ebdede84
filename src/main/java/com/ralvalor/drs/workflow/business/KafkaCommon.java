/*
 * Sends one message to Kafka for the current outside table. After OrganizeSql runs on the sheet,
 * the broker list comes from the URL of the table's data source and the topic comes from the
 * table's owner field. The message text is cut out of the query condition. A producer is built for
 * this call only, the message is sent, and the producer is closed on both the success and the
 * failure path. An empty URL, an empty topic, a malformed condition and a send failure all end in
 * ServiceException.
 */
package com.ralvalor.drs.workflow.business;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.KafkaUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.InputStream;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * KafkaCommon
 * @Description: 通用的KafkaCommon访问
 * 基本信息：URL topic
 * 发送:从condition中提取msgData，发送到指定topic
 */

public class KafkaCommon implements WorkFlow{

    private static final Logger logger = LoggerFactory.getLogger(KafkaCommon.class);

    /**
     * Not used by process; each call to process builds and closes its own producer.
     */
    private static Producer<String, String> producer;

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        logger.debug("↓↓↓↓↓↓↓↓↓↓ start KafkaCommon ↓↓↓↓↓↓↓↓↓↓");
        Long startTime = System.currentTimeMillis();

        //组装sql
        OrganizeSql os = new OrganizeSql();
        os.process(sheet);

        //获取kaf节点
        OutsideTable outsideTable = sheet.getCurrOutTable();//当前表

        //查询数据源
        OutsideDataSource outDataSource = DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId());//表所属数据源
        //获取url
        String kafkafUrl = outDataSource.getUrl();
        if(StringUtils.isEmpty(kafkafUrl)){
            throw new ServiceException("kafka地址不能为空!");
        }
        //获取topic ,从表配置的owner接收
        String topic = outsideTable.getOwner();
        if(org.springframework.util.StringUtils.isEmpty(topic)){
            throw new ServiceException("topic配置不能为空!");
        }
        //提取消息： 从condiction 摘录需要的数据
        String condiction = sheet.getQueryParameters().getCondition();//msgData  ＝ 'xxxxxxxxxxx'
        //按msgData分隔取得尾部即消息，去掉末尾的引号
        String[] split = condiction.split("msgData\\s*=\\s*'");
        // Splitting "id=1 and msgData = 'hello'" gives ["id=1 and ", "hello'"], which passes. A
        // second msgData yields three parts, and a condition ending right after the opening quote
        // leaves one part because Java's split drops trailing empty strings, so both are rejected.
        if(split.length != 2){
            throw new ServiceException("传输condition 格式异常!");
        }
        // Drops the last character, taken to be the closing quote, so "hello'" becomes "hello";
        // any text after that quote would be kept, minus its own last character.
        String msgData = split[1].substring(0,split[1].length()-1);
        logger.debug("西藏DRS kafka msgData :"+msgData);
        //创建生产者
        Producer<String, String> producer=initProducer(kafkafUrl);

        //发送kafka消息
        try {
            KafkaUtil kafkaUtil = new KafkaUtil(producer);
            kafkaUtil.sendMsgToKafka(topic, msgData);
            kafkaUtil.closeKafkaProducer();
        }catch(Exception e){
            // The producer is closed here too so a failed send does not leave it open; an error
            // while closing is only logged, so the caller sees the send error.
            try{
                producer.close();
            }catch(Exception ce){
                logger.error(ce.getMessage());
            }
            throw new ServiceException("kafka消息发送失败:" + e.getMessage());
        }

        Long businessTime = System.currentTimeMillis() - startTime;
        logger.debug("↑↑↑↑↑↑↑↑↑↑ end KafkaCommon ↑↑↑↑↑↑↑↑↑↑共耗时:"+ businessTime+"ms");

    }

    /**
     * Builds a producer from the properties file, with the broker list taken from the data source
     * URL.
     */
    private static Producer initProducer(String url) throws ServiceException {
        logger.debug("kafka.properties文件");
        //读取kafka.properties文件
        InputStream is=null;
        try {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream("/kafkaXz.properties");
            Properties props=new Properties();
            props.load(is);
            // The data source URL replaces any bootstrap.servers value read from the file.
            props.setProperty("bootstrap.servers",url);
            Producer<String, String> producer= new KafkaProducer<String, String>(props);

            return producer;
        }catch(Exception e) {
            logger.error("启动加载kafka.properties文件出错", e);
            throw new ServiceException("kafka 启动加载失败:" + e.getMessage());
        }finally{
            try{
                if(null!=is){
                    is.close();
                }
            }catch(Exception e){
                logger.error(e.getMessage());
            }
        }
    }
}
