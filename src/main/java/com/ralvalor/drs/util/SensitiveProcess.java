/*
 * Holds sensitive-word rules loaded through a named SQL query and checks request and response text
 * against them. One eager instance loads the rules into a shared copy-on-write list;
 * filterRequestContent reports whether a rule matches, filterResponseContent returns the
 * replacement text of the first match, and clear reloads the list. A rule applies only when its
 * localtablename equals the given table name, ignoring case.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.model.Sensitive;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensitiveProcess {
    public static final Logger LOGGER = LoggerFactory.getLogger(SensitiveProcess.class);

    /**
     * Static fields initialize in textual order, so hu and SENSITIVELIST must stay above
     * sensitiveProcess, whose constructor runs init and uses both.
     */
    private static final HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
    /**
     * Copy-on-write lets filter loops iterate while clear rebuilds the list; a filter running
     * between clear and the reload sees fewer rules.
     */
    private static final List<Sensitive> SENSITIVELIST = new CopyOnWriteArrayList<>();
    /**
     * An enable of "1" applies a rule to requests and responses, "2" to requests only and "3" to
     * responses only.
     */
    private static final String ENABLE_1 = "1";
    private static final String ENABLE_2 = "2";
    private static final String ENABLE_3 = "3";

    private static SensitiveProcess sensitiveProcess = new SensitiveProcess();

    private SensitiveProcess() {
        this.init();
    }

    private void init() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("SensitiveProcess init()");
        }

        // SQL获取敏感词列表
        List<Sensitive> list = hu.getBeansByNamedSql("sql_getSensitive", null, "st", Sensitive.class);
        if (null != list && list.size() > 0) {
            for (Sensitive sensitive : list) {
                SENSITIVELIST.add(sensitive);
            }

        }
    }

    public static SensitiveProcess getInstance(){
        return sensitiveProcess;
    }


    public boolean filterRequestContent(String content, String localtablename) {
        for (Sensitive sensitive : SENSITIVELIST) {
            // Rules are checked in load order, and the first match ends the loop with true.
            if (localtablename.equalsIgnoreCase(sensitive.getLocaltablename()) && (ENABLE_1.equals(sensitive.getEnable()) || ENABLE_2.equals(sensitive.getEnable()))) {
                String casesentive = sensitive.getCaseSensitive();
                // caseSensitive must be numeric text, or NumberFormatException is thrown. Case 0
                // ignores case ("Abc" matches "aBc" too); case 1 matches the word as written.
                // Any other value skips the rule.
                switch (Integer.parseInt(casesentive)){
                    case 0:
                        if (content.toLowerCase().contains(sensitive.getContent().toLowerCase())) {
                            return true;
                        }
                    case 1:
                        if (content.contains(sensitive.getContent())) {
                            return true;
                        }
                    default:
                        break;
                }

            }
        }

        return false;
    }


    /**
     * Returns the responseResult of the first enabled matching rule in list order, or null when
     * none matches; caseSensitive is read the same numeric way as in the request filter.
     */
    public String filterResponseContent(String content, String localtablename) {
        for (Sensitive sensitive : SENSITIVELIST) {
            if (localtablename.equalsIgnoreCase(sensitive.getLocaltablename()) && (ENABLE_1.equals(sensitive.getEnable()) || ENABLE_3.equals(sensitive.getEnable()))) {
                String casesentive = sensitive.getCaseSensitive();
                switch (Integer.parseInt(casesentive)){
                    case 0:
                        if (content.toLowerCase().contains(sensitive.getContent().toLowerCase())) {
                            return sensitive.getResponseResult();
                        }
                    case 1:
                        if (content.contains(sensitive.getContent())) {
                            return sensitive.getResponseResult();
                        }
                    default:
                        break;
                }
            }
        }

        return null;
    }

    public void clear() {
        SENSITIVELIST.clear();
        init();
    }

}
