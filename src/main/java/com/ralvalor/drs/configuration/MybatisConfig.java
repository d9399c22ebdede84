/*
 * Wires MyBatis-Plus to a Druid connection pool. Connection details and pool limits come from
 * SystemConfigFile. The session factory loads entity aliases, every matching *Mapper.xml on the
 * classpath, a global config file and the pagination plugin, and a transaction manager is bound to
 * the same pool. Because the bean methods are called through the configuration proxy, the session
 * factory and transaction manager share one data source, so transactional methods cover mapper
 * queries. Setup errors in the data source and session factory are logged, not thrown, and the
 * bean is returned with whatever settings were applied before the failure.
 */
package com.ralvalor.drs.configuration;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.mybatisplus.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;

import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * MapperScan registers interfaces in any package matching com.ralvalor.**.dao as mappers.
 */
@Configuration
@MapperScan(basePackages = "com.ralvalor.**.dao")
@EnableTransactionManagement
public class MybatisConfig  {
    private static final Logger logger = LoggerFactory.getLogger(MybatisConfig.class);

    @Autowired
    private SystemConfigFile systemConfigFile;

    @Bean
    public DruidDataSource dataSource() {
        DruidDataSource dataSource = new DruidDataSource();
        try {
            //数据库驱动
            dataSource.setDriverClassName(systemConfigFile.getDbDriverClassName());
            //相应驱动的jdbcUrl
            dataSource.setUrl(systemConfigFile.getDbUrl());
            //数据库的用户名
            dataSource.setUsername(systemConfigFile.getDbUsername());
            //数据库的密码
            dataSource.setPassword(systemConfigFile.getDbPassword());

            //从连接池获得连接的时候是否进行验证
            dataSource.setTestOnBorrow(systemConfigFile.isTestOnBorrow());
            //通过定时线程进定时扫描连接池，将符合规则的连接剔除掉
            dataSource.setTestWhileIdle(systemConfigFile.isTestWhileIdle());
            //连接校验查询
            dataSource.setValidationQuery("select 1 from dual");
            //最大连接池数量
            dataSource.setMaxActive(systemConfigFile.getDbMaxActive());
            //初始化连接池时创建的连接数
            dataSource.setInitialSize(systemConfigFile.getDbInitialSize());
            //间隔多久进行检测所有连接池中的连接，15min
            dataSource.setTimeBetweenEvictionRunsMillis(900000);

            // Enables Druid's SQL statistics filter; this setter can throw SQLException, which is
            // why the setup sits in a try block.
            dataSource.setFilters("stat");
        } catch (Exception ex) {
            logger.error("druid pool init error:",ex);
        }
        return dataSource;
    }

    @Bean
    public PaginationInterceptor paginationInterceptor() {
        PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
        // Paging SQL is generated in Oracle syntax, matching the Oracle-style validation query on
        // dual set on the pool above.
        paginationInterceptor.setDialectType("oracle");
        return paginationInterceptor;
    }

    @Bean
    public MybatisSqlSessionFactoryBean sqlSessionFactory() {
        MybatisSqlSessionFactoryBean sqlSessionFactory =
                new MybatisSqlSessionFactoryBean();
        try {
            sqlSessionFactory.setDataSource(dataSource());
            // 指定实体类别名包
            sqlSessionFactory.setTypeAliasesPackage("com.ralvalor.**.entity");
            // 指定mapper映射文件
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources("classpath*:mapper/**/*Mapper.xml");
            sqlSessionFactory.setMapperLocations(resources);
            // 指定全局配置文件
            DefaultResourceLoader loader = new DefaultResourceLoader();
            sqlSessionFactory.setConfigLocation(loader.getResource("classpath:mybatis/mybatis-config.xml"));
            // 配置分页插件
            sqlSessionFactory.setPlugins(new Interceptor[]{paginationInterceptor()});
        } catch (Exception ex) {
            logger.error("mybatis init error:",ex);
        }
        return sqlSessionFactory;
    }

    @Bean
    public DataSourceTransactionManager transactionManager() {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
        // Uses the same data source bean as the session factory, so a transaction and the mapper
        // calls inside it share one connection.
        transactionManager.setDataSource(dataSource());
        return transactionManager;
    }
}
