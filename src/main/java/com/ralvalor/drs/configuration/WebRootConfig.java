/*
 * Sets up the root Spring context. It pulls in the system, Spring and CXF configurations, loads
 * the CXF bus XML and reads the values in app.properties. It scans the service, data-access,
 * utility and client packages and skips any class marked @Controller or @ControllerAdvice, so
 * those are left to the MVC context. Scanned beans are created only when first needed. It also
 * defines the placeholder resolver and the executor that runs @Async methods.
 */
package com.ralvalor.drs.configuration;

import com.ralvalor.drs.thread.MdcThreadPoolTaskExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Spring 根容器(ContextLoaderListener)的入口配置：
 * <ul>
 * <li>{@link SpringConfig}(redis、会话、缓存、异步、定时任务)及其导入的 {@link HibernateConfig}，连接配置 {@link SystemConfigFile}；</li>
 * <li>扫描 001 的服务、数据访问、日志、PPC/SOD、RBS、令牌、工具、HTTP 客户端、任务锁、异步上传及 PRS 组件；
 * 控制器(@Controller)由 DispatcherServlet 的容器({@link MvcConfig})扫描。扫描到的组件延迟创建(首次使用时)，
 * 标注 @Lazy(false) 的(定时任务)除外：许多类在静态初始化时经 BeanUtils 取 bean，容器建立完成前不能加载；</li>
 * <li>类路径 app.properties 中的占位符(app.white.sheet、sodJobs.switch、sodSync.schedule、sodLog.schedule、
 * http.maxIdleTime、httpClient.clear.Connections.interval 等)；</li>
 * <li>CXF 总线(bean "cxf"，供 CXFServlet 和 web service 端点使用)；</li>
 * <li>@Async 方法的线程池(传递日志 traceId)。</li>
 * </ul>
 */
@Configuration
@Import({SystemConfigFile.class, SpringConfig.class, CxfConfig.class})
@ImportResource("classpath:META-INF/cxf/cxf.xml")
@PropertySource(value = "classpath:app.properties", encoding = "UTF-8")
@ComponentScan(basePackages = {
        "com.ralvalor.drs.api.service.impl",
        "com.ralvalor.drs.dao.impl",
        "com.ralvalor.drs.service.impl",
        "com.ralvalor.drs.log",
        "com.ralvalor.drs.ppc",
        "com.ralvalor.drs.rbs",
        "com.ralvalor.drs.token",
        "com.ralvalor.drs.util",
        "com.ralvalor.drs.httpClient",
        "com.ralvalor.drs.lock",
        "com.ralvalor.drs.async.impl",
        "com.ralvalor.prs"
}, lazyInit = true,
        excludeFilters = @Filter(type = FilterType.ANNOTATION, classes = {Controller.class, ControllerAdvice.class}))
public class WebRootConfig {

    /** 解析 @Value、@Scheduled 中的 ${...} */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        // The method is static because this configurer post-processes the bean factory. Spring can
        // then create it before this configuration class is built, which is what lets ${...}
        // placeholders resolve in @Value and @Scheduled.
        return new PropertySourcesPlaceholderConfigurer();
    }

    /** @Async 使用的线程池 */
    @Bean(name = "taskExecutor")
    public MdcThreadPoolTaskExecutor taskExecutor() {
        MdcThreadPoolTaskExecutor executor = new MdcThreadPoolTaskExecutor();
        // Under the usual thread-pool rules, the 2 core threads handle work until the 1000-slot
        // queue fills. Only then are more threads started, up to 10.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(10);
        executor.setQueueCapacity(1000);
        // Worker threads show up in logs under names that begin with this prefix.
        executor.setThreadNamePrefix("drs-async-");
        return executor;
    }
}
