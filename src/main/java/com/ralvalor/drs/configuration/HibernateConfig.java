/*
 * Builds the persistence layer from SystemConfigFile settings. It creates a c3p0 pooled data
 * source, a session factory that combines hibernate.cfg.xml with annotated entity packages, and a
 * transaction manager plus HibernateUtil wired to the resulting SessionFactory. Calls to
 * dataSource() and lobHandler() inside sessionFactory() go through the Spring configuration proxy,
 * so they return the same singleton beans rather than new objects. The session factory is created
 * eagerly, so mapping problems appear at startup.
 */
package com.ralvalor.drs.configuration;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.ralvalor.basecode.db.HibernateUtil;

import java.beans.PropertyVetoException;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Hibernate配置类
 */
@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
public class HibernateConfig {
    private static final Logger logger = LoggerFactory.getLogger(HibernateConfig.class);

    @Autowired
    private SystemConfigFile systemConfigFile;

    @Bean
    public ComboPooledDataSource dataSource() {
        ComboPooledDataSource dataSource = new ComboPooledDataSource();

        try {
            dataSource.setDriverClass(systemConfigFile.getDbDriverClassName());
        } catch (PropertyVetoException e) {
            logger.error(e.getMessage());
        }
        dataSource.setJdbcUrl(systemConfigFile.getDbUrl());
        dataSource.setUser(systemConfigFile.getDbUsername());
        dataSource.setPassword(systemConfigFile.getDbPassword());

        return dataSource;
    }

    @Bean
    public DefaultLobHandler lobHandler() {
        DefaultLobHandler lobHandler = new DefaultLobHandler();

        return lobHandler;
    }

    // 通过注入 DataSource
    @Bean
    @Lazy(false)
    public AnnotationSessionFactoryBean sessionFactory() {
        AnnotationSessionFactoryBean sessionFactory = new AnnotationSessionFactoryBean();

        // Resolved through the configuration proxy, so this is the shared dataSource bean.
        sessionFactory.setDataSource(dataSource());
        sessionFactory.setConfigLocation(new DefaultResourceLoader().getResource("classpath:conf/hibernate.cfg.xml"));
        // Adds to the mappings in hibernate.cfg.xml. "**" matches entity packages at any depth
        // below com.ralvalor.drs.
        sessionFactory.setPackagesToScan(new String[] {
                "com.ralvalor.drs.model",
                "com.ralvalor.drs.**.entity",
                "com.ralvalor.powermanager.bean"
        });
        sessionFactory.setLobHandler(lobHandler());

        return sessionFactory;
    }

    // 通过注入 SessionFactory
    @Bean
    @Autowired
    public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
        return new HibernateTransactionManager(sessionFactory);
    }

    // 注册一个 HibernateUtil 并设置 SessionFactory
    @Bean
    @Lazy(false)
    @Autowired
    public HibernateUtil hu(SessionFactory sessionFactory) {

        HibernateUtil hibernateUtil = new HibernateUtil();
        // Gets the same SessionFactory as the transaction manager, so sessions opened through it
        // can join Spring-managed transactions.
        hibernateUtil.setSf(sessionFactory);

        return hibernateUtil;
    }
}
