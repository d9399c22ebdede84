/*
 * Runs a worksheet through a shared, ordered list of steps, creating a fresh WorkFlow instance for
 * each step and timing each one. After a step with a non-empty goto map, a query that found
 * nothing on a wildcard or special multi-source request jumps to the step under key "1" and
 * advances to the next outside table; other work jumps to the step under key "2". A
 * ServiceException during a wildcard query is skipped while a current table exists and is not the
 * last one. Every other failure ends the run as a ServiceException.
 */
package com.ralvalor.drs.workflow;

import com.ralvalor.drs.bean.res.query.QueryResultBean;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class ExecuteWorkFlowStep {

    private static final Logger log = LoggerFactory.getLogger(ExecuteWorkFlowStep.class);

    /**
     * The list is static, so every executor shares it; getSteps returns the live list, which
     * callers fill in execution order.
     */
    private static List<Step> steps = new ArrayList<Step>();

    public static List<Step> getSteps() {
        return steps;
    }

    public void execute(WorkSheet workSheet) throws ServiceException {
        long startExeTime = System.currentTimeMillis();

        if(log.isDebugEnabled())
            log.debug("执行DRS工作流WorkSheet>>>");

        //是否为最后一个外前置数据源
        boolean isLastOutDataSource = false;
        StopWatch stopWatch = new StopWatch();

        for (int x = 0; x < steps.size(); x++) {
            Step step = steps.get(x);

            if(log.isDebugEnabled())
                log.debug("执行【{}】【{}】工作单>>>",step.getName(),step.getProcessClass().getName());

            try {
                stopWatch.start("工作单-" + step.getName());
                // The process class is instantiated reflectively on every run, so it needs an
                // accessible no-argument constructor and keeps no state between worksheets.
                WorkFlow workFlow = (WorkFlow)step.getProcessClass().newInstance();
                workFlow.process(workSheet);
                if (!step.getGotoClass().isEmpty()) {
                    if (workSheet.getDoType() == DataOperateType.query) {
                        if(log.isDebugEnabled())
                            log.debug("工作单[{}][{}]附加处理-查询业务",step.getName(),step.getProcessClass().getName());
                        //判断查询*的步骤是否有查询出数据，如果查询出数据，则不跳转
                        boolean specialMultiQueryDs = false;
                        // queryFlag is set only when the current table's data object type is 5 and
                        // the query response bean already holds a result; a set flag also blocks
                        // the jump.
                        boolean queryFlag = false;
                        if(workSheet instanceof ExtWorkSheet) {
                            specialMultiQueryDs = ((ExtWorkSheet)workSheet).isSpecialMultiQueryDs();
                            if(workSheet.getCurrOutTable().getDataObjectType() == 5) {
                                QueryResultBean queryResult = ((ExtWorkSheet)workSheet).getQueryResBean().getResult();
                                if (queryResult != null) {
                                    queryFlag = true;
                                }
                            }
                        }
                        isLastOutDataSource = isLastOutDS(workSheet);

                        // The jump happens only when no results were collected and the current
                        // table is not the last, so the fallthrough stops at the final data
                        // source.
                        if (("*".equals(workSheet.getQueryParameters().getDsid())
                            || specialMultiQueryDs)
                            && workSheet.getQueryResultList().isEmpty()
                            && !queryFlag
                            && !isLastOutDataSource) {
                            // The index is decremented because the loop's x++ runs next: a target
                            // at index 3 sets x to 2, and the loop then executes step 3.
                            x = getStepIndex(step.getGotoClass().get("1"));
                            x--;
                            //跳转后当前表结构设置为下一个
                            resetCurrentDsInfo(workSheet);
                        }
                    }else {
                        if(log.isDebugEnabled())
                            log.debug("工作单[{}][{}]附加处理-录入业务",step.getName(),step.getProcessClass().getName());
                        //若是录入业务，则跳转到录入对应的步骤
                        x = getStepIndex(step.getGotoClass().get("2"));
                        x--;
                    }
                }
            } catch (Exception e) {
                // The watch is stopped here because the continue below skips the stop at the end
                // of the loop body.
                stopWatch.stop();

                log.error("工作单[{}][{}]处理异常：{}",step.getName(), step.getProcessClass().getName(), e);
                if(log.isDebugEnabled())
                    log.debug("执行【{}】【{}】工作单<<",step.getName(),step.getProcessClass().getName());

                if (e instanceof ServiceException) {

                    ServiceException se = (ServiceException) e;
                    if (workSheet.getDoType() == DataOperateType.query) {
                        //数据源*时，不管当次是否报异常
                        isLastOutDataSource = isLastOutDS(workSheet);
                        if(workSheet.getCurrOutTable() != null && !isLastOutDataSource) {
                            if ("*".equals(workSheet.getQueryParameters().getDsid())) {
                                // The failing step is abandoned and the loop moves on to the
                                // following step; the current table is not advanced here.
                                continue;
                            }else {
                                log.error("执行工作单处理异常：", se);
                                throw se;
                            }
                        }else {
                            log.error("执行工作单处理异常：", se);
                            throw se;
                        }
                    } else {
                        throw se;
                    }
                } else {
                    // Other exceptions are rewrapped, keeping only their message.
                    throw new ServiceException(e.getMessage());
                }
            }

            if(log.isDebugEnabled())
                log.debug("执行【{}】【{}】工作单<<<",step.getName(),step.getProcessClass().getName());

            stopWatch.stop();
        }

        if(log.isDebugEnabled())
            log.debug("WorkSheet执行结束：{}",stopWatch.prettyPrint());
        if(log.isDebugEnabled())
            log.debug("执行DRS工作流WorkSheet,耗时:{}<<<",(System.currentTimeMillis()-startExeTime));
    }

    /**
     * 判断当前数据源是否为最后一个查询数据源
     */
    private boolean isLastOutDS(WorkSheet sheet) {
        boolean isLastOutDS = false;
        // The current table is compared by id against the last entry of the list; a null list or a
        // null current table counts as not last.
        if(sheet.getOutTableList() != null && sheet.getCurrOutTable() != null){
            int size = sheet.getOutTableList().size();
            isLastOutDS = sheet.getCurrOutTable().getId().equals(sheet.getOutTableList().get(size-1).getId());
        }
        return isLastOutDS;
    }

    private int getStepIndex(Class<?> gotoClass) {
        for (int x = 0; x < steps.size(); x++) {
            Step step = steps.get(x);
            // Steps are matched by canonical name, the first match wins, and -1 is returned when
            // nothing matches.
            if (step.getProcessClass().getCanonicalName().equals(gotoClass.getCanonicalName())) {
                return x;
            }
        }
        return -1;
    }

    private OutsideTable getNextDs(OutsideTable currDS, List<OutsideTable> outDS) {
        for (int x = 0; x < outDS.size(); x++) {
            if (outDS.get(x).getId().equalsIgnoreCase(currDS.getId())) {
                return outDS.get(x + 1);
            }
        }
        return null;
    }

    private void resetCurrentDsInfo(WorkSheet sheet) {
        // This is reached only after isLastOutDS returned false for the current table. The
        // per-table field collections are then cleared so that nothing from the previous table
        // carries over.
        sheet.setCurrOutTable(getNextDs(sheet.getCurrOutTable(), sheet.getOutTableList()));
        sheet.getOutLocalMapFields().clear();
        sheet.getTranslateOutFields().clear();
    }
}
