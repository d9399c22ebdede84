/*
 * Exposes the /prs endpoints that add, update, delete, change the state of, inspect and test data
 * sources, each passing its request data on to the injected DataSourceService. Every handler
 * follows the same pattern: call the service, then fill the PageBean with state "1" and a result,
 * or with state "0" and a message when the service returns false or null or throws. The PageBean
 * and the response are then handed to MvcUtil.getResult, and its string is the handler's return
 * value. No exception leaves a handler. Parameters such as locTabName, ifExe and tabState are
 * bound from the request by Spring MVC and passed through unchanged.
 */
package com.ralvalor.prs.control;

import com.ralvalor.drs.util.MvcUtil;
import com.ralvalor.prs.bean.DataSourceBean;
import com.ralvalor.prs.bean.PageBean;
import com.ralvalor.prs.bean.TableBean;
import com.ralvalor.prs.service.DataSourceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 
 * Description: 参数检索引擎服务数据源控制层
 */
@Controller
public class DataSourceControl {
	@Autowired
	private DataSourceService dataSourceService;

	private static final Logger log = LoggerFactory
			.getLogger(DataSourceControl.class);

	/**
	 * 
	 * Description: 往本地检索表添加数据源
	 * 
	 * @param request
	 * @param response
	 * @param dataSourceBean--数据源信息
	 * @param pageBean
	 * @return 添加成功的locTabName
	 */
	@RequestMapping("/prs/addDataSource")
	public String addDataSource(HttpServletRequest request,
			HttpServletResponse response, DataSourceBean dataSourceBean,
			PageBean pageBean) {
		log.debug("addDataSource...");
		String locTabName;
		try {
			// The service returns the local table name made for the new source, and that name
			// becomes the reply data. The caller needs it to refer to this resource in later
			// update, delete, state or lookup requests.
			locTabName = dataSourceService.addDataSource(dataSourceBean);
			pageBean.setData(locTabName);
			pageBean.setState("1");
		} catch (Exception e) {
			// On any failure the exception message replaces the data and state "0" marks the
			// error; only the message is logged, not the stack trace.
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		// getResult receives both the bean and the response, and its return string goes straight
		// back to Spring as the handler result.
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 通过本地表名更改数据源
	 * 
	 * @param request
	 * @param response
	 * @param dataSourceBean
	 * @param pageBean
	 * @param locTabName
	 */

	@RequestMapping("/prs/updateDataSource")
	public String updateDataSource(HttpServletRequest request,
			HttpServletResponse response, String locTabName,
			DataSourceBean dataSourceBean, PageBean pageBean) {
		log.debug("updateDataSource...");
		try {
			// A false return, as opposed to an exception, still yields state "0", with the local
			// table name in the message so the caller knows which resource was not updated.
			if (dataSourceService.updateDataSource(locTabName, dataSourceBean)) {
				pageBean.setState("1");
				pageBean.setData("SUCCESS");
			} else {
				pageBean.setState("0");
				pageBean.setData("更新资源错误: " + locTabName);
			}
		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 通过本地表名删除数据源
	 * 
	 * @param request
	 * @param response
	 * @param pageBean
	 * @param locTabName
	 */
	@RequestMapping("/prs/deleteDataSource")
	public String deleteDataSource(HttpServletRequest request,
			HttpServletResponse response, String locTabName, Integer ifExe,
			PageBean pageBean) {
		log.debug("deleteDataSource...");
		try {
			// ifExe is not inspected here; it is handed to the service exactly as bound, possibly
			// null if the request omits it.
			if (dataSourceService.deleteDataSource(locTabName,ifExe)) {
				pageBean.setState("1");
				pageBean.setData("SUCCESS");
			} else {
				pageBean.setState("0");
				pageBean.setData("删除资源错误: " + locTabName);
			}
		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());

		}
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 更改数据源状态
	 * 
	 * @param request
	 * @param response
	 * @param pageBean
	 * @param locTabName
	 * @param tabState
	 */
	@RequestMapping("/prs/updateDataSourceState")
	public String updateDataSourceState(HttpServletRequest request,
			HttpServletResponse response, String locTabName, Integer tabState,Integer ifExe,
			PageBean pageBean) {
		log.debug("updateDataSourceState...");
		try {
			// tabState and ifExe are passed through untouched; the DAO layer shown stores a state
			// value as the text of the outside table's privileges field.
			if (dataSourceService.updateDataSourceState(locTabName, tabState,ifExe)) {
				pageBean.setState("1");
				pageBean.setData("SUCCESS");
			} else {
				pageBean.setState("0");
				pageBean.setData("更改资源状态错误: " + locTabName);
			}
		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 获取本地表对应外部表的字段名和字段类型
	 * 
	 * @param request
	 * @param response
	 * @param pageBean
	 * @param dataSourceBean
	 */
	@RequestMapping("/prs/getOutTabCols")
	public String getOutTabCols(HttpServletRequest request,
			HttpServletResponse response, DataSourceBean dataSourceBean,
			PageBean pageBean) {
		log.debug("getOutTabCols...");
		try {
			// Unlike the other handlers there is no false or null check: whatever TableBean the
			// service returns, even null, is sent with state "1".
			TableBean tableBean = dataSourceService.getOutTabCols(dataSourceBean);
			pageBean.setState("1");
			pageBean.setData(tableBean);
		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 检查数据源是否可用
	 * 
	 * @param request
	 * @param response
	 * @param pageBean
	 * @param dataSourceBean
	 * @param locTabName
	 * @param ifExe
	 */
	@RequestMapping("/prs/checkDbSource")
	public String checkDbSource(HttpServletRequest request,
			HttpServletResponse response, String locTabName,
			DataSourceBean dataSourceBean, Integer ifExe, PageBean pageBean) {
		log.debug("checkDbSource...");
		try {
			// locTabName, the DataSourceBean and ifExe all go to the service together; an
			// unreachable source is expected as a false return, which gets a fixed message instead
			// of the exception text.
			if (dataSourceService.checkDbSource(locTabName, dataSourceBean,ifExe)) {
				pageBean.setState("1");
				pageBean.setData("SUCCESS");
			} else {
				pageBean.setState("0");
				pageBean.setData("数据源不可连通");
			}

		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		return MvcUtil.getResult(pageBean, response);
	}

	/**
	 * 
	 * Description: 按本地表名信息显示表信息
	 * 
	 * @param request
	 * @param response
	 * @param pageBean
	 * @param locTabName
	 */
	@RequestMapping("/prs/getLocTable")
	public String getLocTable(HttpServletRequest request,
			HttpServletResponse response, String locTabName, Integer ifExe,
			PageBean pageBean) {
		log.debug("getLocTable...");
		try {
			TableBean tableBean = dataSourceService.getLocTable(locTabName,ifExe);
			// A null table means no resource exists under that local name, reported as state "0"
			// rather than as an empty success.
			if (tableBean != null) {
				pageBean.setState("1");
				pageBean.setData(tableBean);
			} else {
				pageBean.setState("0");
				pageBean.setData("不存在该数据源资源: " + locTabName);
			}
		} catch (Exception e) {
			pageBean.setData(e.getMessage());
			pageBean.setState("0");
			log.error(e.getMessage());
		}
		return MvcUtil.getResult(pageBean, response);
	}
}
