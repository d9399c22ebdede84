/*
 * Holds one workflow step as fixed fields: its name, its processing class and its jump targets
 * keyed by string. The constructor copies the targets into an insertion-ordered map and wraps it
 * read-only, so later changes to the caller's map don't show; null gives an empty map.
 */
package com.ralvalor.drs.workflow;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工作流中的一个步骤(workFlow.xml 的一个 step 元素)：名称、处理类，以及处理成功后的跳转目标。
 * <p>
 * 跳转目标按键区分："1" 为查询的多数据源轮询目标，"2" 为录入(增删改)的目标，
 * 见 {@link ExecuteWorkFlowStep#execute(WorkSheet)}。没有跳转时 gotoClass 为空表。
 * </p>
 */
public class Step {

    private final String name;

    private final Class<?> processClass;

    private final Map<String, Class> gotoClass;

    public Step(String name, Class<?> processClass, Map<String, Class> gotoClass) {
        this.name = name;
        this.processClass = processClass;
        // Any write through getGotoClass throws UnsupportedOperationException.
        this.gotoClass = gotoClass == null ? Collections.<String, Class>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, Class>(gotoClass));
    }

    public String getName() {
        return name;
    }

    public Class<?> getProcessClass() {
        return processClass;
    }

    public Map<String, Class> getGotoClass() {
        return gotoClass;
    }

    @Override
    public String toString() {
        return "Step{" + name + ", " + processClass.getName() + ", goto=" + gotoClass + "}";
    }
}
