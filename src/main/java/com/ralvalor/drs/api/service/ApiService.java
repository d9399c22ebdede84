package com.ralvalor.drs.api.service;

import com.ralvalor.drs.api.context.HandlerContext;

/**
 * 服务接口层接口类
 * @param <R> 业务请求Bean类
 * @param <S> 业务响应Bean类
 */
public interface ApiService <R,S> {

    /**
     * 外部接口业务处理类，不同的请求实现类进行业务
     * @param context
     * @param reqBean
     */
    public S execute(HandlerContext context, R reqBean);
}
