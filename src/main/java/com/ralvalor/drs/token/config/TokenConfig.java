/*
 * Supplies token storage settings to the token layer: one key generator fixed at construction, an
 * auto-delay flag that starts true, and an expiry in minutes that is recomputed on every call.
 */
package com.ralvalor.drs.token.config;

import com.ralvalor.agreement.config.SystemConfig;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.token.key.DefaultTokenKeyGenerator;
import com.ralvalor.drs.token.key.TokenKeyGenerator;
import com.ralvalor.drs.util.SysInfoUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 令牌(会话)存储的配置：key 的生成方式、有效时长、访问时是否自动续期。
 * <p>
 * 有效时长(分钟)取 sysConfig.xml 的会话有效时间(SysInfo.sessionValidTime)；
 * 系统信息尚未加载或未配置时取 datasource.properties 的 token.expira。
 * </p>
 */
@Component
public class TokenConfig {

    private static final Logger log = LoggerFactory.getLogger(TokenConfig.class);

    private final TokenKeyGenerator keyGenerator = new DefaultTokenKeyGenerator();

    /** 读取令牌时是否顺延有效期 */
    private boolean autoDelay = true;

    public TokenKeyGenerator getKeyGenerator() {
        return keyGenerator;
    }

    /**
     * @return 令牌有效时长，单位分钟
     */
    public long getExpiredTimeInMinutes() {
        // System info is read on each call, so a changed session time applies without a restart. A
        // RuntimeException while reading leaves validTime null, and the config key is used
        // instead.
        String validTime = null;
        try {
            SysInfo sysInfo = SysInfoUtil.getSysInfo();
            if (sysInfo != null) {
                validTime = sysInfo.getSessionValidTime();
            }
        } catch (RuntimeException e) {
            // Web 容器上下文尚未就绪
            log.debug("读取会话有效时间失败，使用 token.expira: {}", e.getMessage());
        }
        if (StringUtils.isNotBlank(validTime)) {
            try {
                // The value is trimmed first, so " 30 " gives 30. Text such as "30m" is logged and
                // also falls back to the config key.
                return Long.parseLong(validTime.trim());
            } catch (NumberFormatException e) {
                log.warn("会话有效时间【{}】不是整数，使用 token.expira", validTime);
            }
        }
        return SystemConfig.getInstance().getInt("token.expira");
    }

    public boolean isAutoDelay() {
        return autoDelay;
    }

    public void setAutoDelay(boolean autoDelay) {
        this.autoDelay = autoDelay;
    }
}
