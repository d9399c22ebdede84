package com.ralvalor.drs.configuration;

import com.ralvalor.drs.util.SpringContextUtil;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * 根容器刷新之前把容器交给 {@link SpringContextUtil}。
 * <p>
 * 许多类在静态初始化时经 BeanUtils 取 bean，其中一些在根容器刷新过程中就被加载
 * (如定时任务 SyncSodTask 依赖的 DrsCacheServiceImpl)，而 ContextLoader 要到刷新完成后
 * 才登记“当前容器”。在 web.xml 的 contextInitializerClasses 中配置。
 * </p>
 */
public class ContextHolderInitializer implements ApplicationContextInitializer<ConfigurableWebApplicationContext> {

    @Override
    public void initialize(ConfigurableWebApplicationContext applicationContext) {
        new SpringContextUtil().setApplicationContext(applicationContext);
    }
}
