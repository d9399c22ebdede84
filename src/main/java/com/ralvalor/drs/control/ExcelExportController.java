/*
 * Streams admin Excel downloads of the local table list and of one table's columns. Each handler
 * loads rows from a DAO, copies selected fields into an export bean list, sets download headers
 * and hands the list and column titles to ExcelUtil, which writes to the response stream. Each
 * call, success or failure, ends in one business log entry through SysLogService. That entry
 * carries status "1" or "0" and the error message.
 */
package com.ralvalor.drs.control;

import com.ralvalor.drs.bean.LocalColumExcel;
import com.ralvalor.drs.bean.LocalTableExcel;
import com.ralvalor.drs.dao.LocalColumnDao;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.LocalTableColumn;
import com.ralvalor.drs.util.excel.ExcelUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Excel导出相关操作
 */

@Controller
@RequestMapping("/admin")
public class ExcelExportController {

    /**
     * Logs only the start, end and failure of each export; the audit trail goes through
     * sysLogService.
     */
    private Logger logger = LoggerFactory.getLogger(ExcelExportController.class);

    /**
     * Provides every local table for the table export.
     */
    @Autowired
    private LocalTableDao ltDao;
    /**
     * Provides the columns of one named table for the column export.
     */
    @Autowired
    private LocalColumnDao lcDao;
    /**
     * Records one business log entry per export call, written from each finally block.
     */
    @Autowired
    private SysLogService sysLogService;

    /**
     * 导出资源表信息（EXCEL）
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/localTableExcel.do", method = RequestMethod.GET)
    public void localTableExcel(HttpServletRequest request, HttpServletResponse response) {
        logger.debug("Start ExportLocalTableExcel..............................................");
        // These two values start as success and are switched only in the catch block; the finally
        // block always passes them to the audit log, so a failed export is still recorded.
        String operateCode = "1";  //状态 1：正常  0：失败
        String operateErrMsg = "";//错误信息
        try {
            List<LocalTable> tableList = ltDao.getAllTables();
            String fileTitle = "资源表信息";
            String fileName = "exp_localtable." + "xls";
            // Headers are set before anything is written to the output stream, since they cannot
            // change once the body starts.
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
            List<LocalTableExcel> list = new ArrayList<LocalTableExcel>();
            //判断列表是否为空
            if (tableList != null && tableList.size() > 0) {
                for (LocalTable localTable : tableList) {
                    LocalTableExcel localTableBean = new LocalTableExcel();
                    localTableBean.setName(localTable.getName());
                    localTableBean.setComment(localTable.getComment());
                    list.add(localTableBean);
                }
            } else {
                // With no tables, one blank bean is added so the list handed to ExcelUtil is never
                // empty.
                LocalTableExcel localTableBean = new LocalTableExcel();
                list.add(localTableBean);
            }
            List<String> titleList = new ArrayList<String>();
            titleList.add("资源表名");
            titleList.add("中文描述");
            // The same text is passed twice, as both of the first two ExcelUtil arguments, and the
            // titles list sets the column headings.
            ExcelUtil.getExcelAsTitle(response.getOutputStream(), fileTitle, fileTitle, list, titleList);
            logger.debug("End ExportLocalTableExcel..............................................");
        } catch (Exception e) {
            logger.error("导出资源表名EXCEL失败:" + e.getMessage(), e);
            // The exception message becomes the audit error text, and it may be null.
            operateCode = "0";
            operateErrMsg = e.getMessage();
        } finally {
            //记录日志
            sysLogService.createSysLog(LogType.BUSINESS, LogModule.LOCALTABLE_MANAGE, "本地表导出", operateCode, operateErrMsg);
        }
    }

    /**
     * 导出资源表字段EXCEL
     *
     * @param request
     * @param response
     * @param tableName
     */
    @RequestMapping(value = "/localColumExcel.do", method = RequestMethod.GET)
    public void localColumExcel(HttpServletRequest request, HttpServletResponse response, String tableName) {
        logger.debug("Start exportLocalColumExcel..............................................");
        String operateCode = "1";  //状态 1：正常  0：失败
        String operateErrMsg = "";//错误信息
        try {
            // A missing or empty tableName fails before any lookup and is recorded as a failed
            // export.
            if (StringUtils.isEmpty(tableName)) {
                throw new Exception("资源表名不能为空!");
            }
            List<LocalTableColumn> columList = lcDao.getTableColumns(tableName);
            String fileTitle = "资源表#字段信息";
            // The table name replaces "#" in the title, so "T_USER" gives "资源表T_USER字段信息".
            fileTitle = fileTitle.replace("#", tableName);
            String fileName = "exp_localcolum." + "xls";
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
            List<LocalColumExcel> list = new ArrayList<LocalColumExcel>();
            //判断列表是否为空
            if (columList != null && columList.size() > 0) {
                // Three fields are copied per column, in the same order as the three titles below.
                for (LocalTableColumn localColum : columList) {
                    LocalColumExcel localColumnBean = new LocalColumExcel();
                    localColumnBean.setFieldEnName(localColum.getFieldEnName());
                    localColumnBean.setFieldCnName(localColum.getFieldCnName());
                    localColumnBean.setFieldType(localColum.getFieldType());
                    list.add(localColumnBean);
                }
            } else {
                // With no columns, for example for an unknown table name, a single blank row is
                // exported instead.
                LocalColumExcel localColumBean = new LocalColumExcel();
                list.add(localColumBean);
            }
            List<String> titleList = new ArrayList<String>();
            titleList.add("资源表字段名");
            titleList.add("中文描述");
            titleList.add("字段类型");
            ExcelUtil.getExcelAsTitle(response.getOutputStream(), fileTitle, fileTitle, list, titleList);
            logger.debug("End exportLocalColumExcel..............................................");
        } catch (Exception e) {
            logger.error("导出资源表字段EXCEL失败:" + e.getMessage(), e);
            operateCode = "0";
            operateErrMsg = e.getMessage();
        } finally {
            // Recorded under the same log module as the table export but with its own operation
            // name.
            sysLogService.createSysLog(LogType.BUSINESS, LogModule.LOCALTABLE_MANAGE, "本地表字段导出", operateCode, operateErrMsg);
        }
    }
}
