/*
 * Configures the DispatcherServlet's own web context. With default filters off, the scan registers
 * only @Controller and @ControllerAdvice classes in the listed packages. Spring MVC calls each
 * override once while building its infrastructure: body converters, a path-scoped interceptor and
 * full-path URL matching; none keeps state.
 */
package com.ralvalor.drs.configuration;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.ralvalor.drs.ppc.intercept.PPCInterceptor;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.util.UrlPathHelper;

/**
 * DispatcherServlet(*.do、/prs/*)的容器配置：控制器、JSON 消息转换(fastjson)、PPC 凭证拦截器。
 * 服务等组件在根容器({@link WebRootConfig})中，本容器以其为父容器。
 */
@Configuration
@EnableWebMvc
@ComponentScan(basePackages = {
        "com.ralvalor.drs.annoy",
        "com.ralvalor.drs.control",
        "com.ralvalor.drs.ppc",
        "com.ralvalor.drs.rbs",
        "com.ralvalor.prs"
}, useDefaultFilters = false,
        includeFilters = @Filter(type = FilterType.ANNOTATION, classes = {Controller.class, ControllerAdvice.class}))
public class MvcConfig extends WebMvcConfigurerAdapter {

    // Adding converters here stops Spring from registering its default ones, so only these three
    // are used, tried in list order: plain strings first, then raw bytes, then JSON.
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        StringHttpMessageConverter stringConverter = new StringHttpMessageConverter(StandardCharsets.UTF_8);
        // With this off, string responses do not carry an Accept-Charset header listing every
        // charset the JVM supports.
        stringConverter.setWriteAcceptCharset(false);
        converters.add(stringConverter);
        converters.add(new ByteArrayHttpMessageConverter());

        FastJsonHttpMessageConverter jsonConverter = new FastJsonHttpMessageConverter();
        FastJsonConfig config = new FastJsonConfig();
        config.setCharset(StandardCharsets.UTF_8);
        // An object referenced twice is written out in full each time rather than as a $ref
        // pointer.
        config.setSerializerFeatures(SerializerFeature.DisableCircularReferenceDetect);
        jsonConverter.setFastJsonConfig(config);
        // The JSON converter handles only application/json bodies and writes them with charset
        // UTF-8.
        jsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON_UTF8));
        converters.add(jsonConverter);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // PPC 接口校验请求头中的应用凭证与用户凭证
        registry.addInterceptor(new PPCInterceptor()).addPathPatterns("/ppc/v1/**");
    }

    /**
     * DispatcherServlet 同时映射 *.do 和 /prs/*，按完整路径匹配(如 /prs/addDataSource)。
     */
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        UrlPathHelper urlPathHelper = new UrlPathHelper();
        urlPathHelper.setAlwaysUseFullPath(true);
        configurer.setUrlPathHelper(urlPathHelper);
    }
}
