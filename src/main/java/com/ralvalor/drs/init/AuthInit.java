/*
 * Builds the authentication module from classpath properties and publishes it through static
 * fields. init loads prsAuth.properties and, when the network area is 1, merges in
 * prsAuthdb.properties. It wraps the result in Configs and stores the authenticator from
 * PrsAuthentication in iAuthenticate. Any exception prints a notice and sets flag to false
 * instead.
 */
package com.ralvalor.drs.init;

import com.ralvalor.prs.authentication.Configs;
import com.ralvalor.prs.authentication.IAuthenticate;
import com.ralvalor.prs.authentication.PrsAuthentication;

import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 第三方鉴权初始化操作
 */
public class AuthInit {

    public static IAuthenticate iAuthenticate;

    /**
     * Starts true and is only ever cleared, by a failed init; nothing here sets it back to true.
     */
    public static boolean flag = true;

    /**
     * 初始化鉴权模块
     *
     * @param netWork 网络区域
     */
    public static void init(int netWork) {
        PrsAuthentication prsAuthentication = null;
        try {
            Properties props = PropertiesLoaderUtils.loadProperties(new ClassPathResource("/prsAuth.properties"));
            if (netWork == 1) { // 网络区域为1时追加加载数据库鉴权配置
                // Keys from the second file overwrite same-named keys already in props.
                PropertiesLoaderUtils.fillProperties(props, new ClassPathResource("/prsAuthdb.properties"));
            }
            Configs cfgs = new Configs(props);

            prsAuthentication = new PrsAuthentication(cfgs);

            // Assigned last, so a failure in any earlier step leaves the previous value in place.
            iAuthenticate = prsAuthentication.getAuthenticate();
        } catch (Exception e) {
            System.out.println("初始化鉴权模块失败: " + e.getMessage() + "。不启用鉴权...");
            flag = false;
        }
    }

}
