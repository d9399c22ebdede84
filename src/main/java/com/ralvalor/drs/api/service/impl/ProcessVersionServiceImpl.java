/*
 * Raises an error result's code to 3 when its message is the invalid-session text and the client
 * version, read as a number, is greater than 20180523; results with code 1 and all other messages
 * are left unchanged.
 */
package com.ralvalor.drs.api.service.impl;

import com.ralvalor.drs.api.service.ProcessVersionService;
import com.ralvalor.drs.bean.res.ResultBaseBean;

import org.springframework.stereotype.Service;

/***
 * @Description:
 * 处理版本的Service实现类
 */
@Service
public class ProcessVersionServiceImpl implements ProcessVersionService {

    private static final int CODE_1 = 1;
    private static final int CODE_3 = 3;
    //version版本号的起始版本，如果大于该版本号使用现在的session未登录错误码：CODE_3
    private static final String START_VERSION = "20180523";
    private static final long START_VERSION_LONG = 20180523;
    private static final String INVALID_SESSION_MSG = "无效会话";

    @Override
    public void processInvalidSession(String version, ResultBaseBean resultBaseBean) {
        if (CODE_1 == resultBaseBean.getCode()) {
            return;
        }
        if (INVALID_SESSION_MSG.equals(resultBaseBean.getMsg())) {
            // Example: "20180601" parses to 20180601 > 20180523, giving code 3; "20180523" itself
            // keeps its code. A non-numeric version makes parseLong throw NumberFormatException.
            if (Long.parseLong(version) > START_VERSION_LONG) {
                resultBaseBean.setCode(CODE_3);
            }
        }
    }
}
