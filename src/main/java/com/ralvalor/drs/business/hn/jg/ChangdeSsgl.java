/*
 * Passes one request to a remote web-service client and returns its raw reply as a single-row
 * result. process lets OrganizeSql fill the sheet's translated where clause, then hands off to
 * doQuery. doQuery splits that clause into a parameter and a city, picks the city's endpoint from
 * the data source URL and rewrites URL and parameters for the changde_login table. It then calls
 * invokeMethod and stores the reply through getData. The fields requestStr, param, reqType,
 * queryURL and retXML carry state between these steps, so invokeMethod and getData only work after
 * doQuery has set them.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.Message;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.WSClient_ChangdeSsgl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class ChangdeSsgl extends AbstractQuery  implements WorkFlow
{  
    private String requestStr = null;
    private String param;
    private String reqType;
    private String queryURL;
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入ChangdeSsgl--->process方法，开始处理业务!");
        OrganizeSql osh = new OrganizeSql();
        osh.process(sheet);
        doQuery(sheet);
        log.debug("退出ChangdeSsgl--->process方法，结束处理业务!");
	}
	public void doQuery(WorkSheet sheet) throws ServiceException{
        log.debug("进入ChangdeSsgl--->doQuery常德双实管理接口!");
		setCurrentPage(sheet.getQueryParameters().getPageNumber()); // 当前第几页
		setPageSize(sheet.getQueryParameters().getPageSize()); // 每页显示的记录条数
		log.debug("当前页：" + this.getCurrentPage());
		log.debug("每页记录条数：" + this.getPageSize());
		String tempParam = sheet.getTranslateWhereSql();
		//查询条件可能以#拼接多个字段，因此进行判断是否包含多个字段
		log.debug("查询条件tempParam:" + tempParam);
		// The condition has the form param or param#city: "abc#changde" gives param "abc" and city
		// "changde", while a bare "abc" leaves city empty, so the default below applies.
		String[] arrParam = tempParam.split("#");
		//获取City字段值，需要判断其是否有值，没有值则设置为默认值
		String city = "";
		if (arrParam.length >1)
		{
			city = arrParam[1];
		}
		if ((null == city) || (city.length() == 0))
		{
			city = "shengting";
		}
		log.debug("city=" + city);
		param = arrParam[0];
		log.debug("param=" + param);
		
		//获取接口请求URL地址，该地址可以配置一条或多条,城市与url地址之间以#分隔，多个城市间以逗号分隔
		String dsURL = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
		log.debug("dsURL=" + dsURL);
		//解析dsURL，依据传入的city来获取相关地市的请求地址
		if (dsURL.indexOf(",") != -1)
		{
			// Each comma-separated entry is url#city, e.g. "urlA#changde,urlB#shengting"; the city
			// match ignores case and the loop does not stop at a hit, so if two entries name the
			// same city the later one wins. A value with no comma is used whole as the URL,
			// without looking at any city part.
			String[] arrUrl = dsURL.split(",");
			queryURL = null;
			for (String url:arrUrl)
			{
				String[] address = url.split("#");
				if (address[1].equalsIgnoreCase(city))
				{
					queryURL = address[0];
				}
			}
			if (queryURL == null)
			{
				err = "未找到城市对应的请求地址:" + city;
				log.error(err);
				throw new ServiceException(err);
			}
		}
		else
		{
			queryURL = dsURL;
		}		
		log.debug("queryURL=" + queryURL);
		
		//接口调用需要的参数requestStr
		requestStr = "requestStr";
		reqType = sheet.getQueryParameters().getLocalTable();
		log.debug("reqType=" + reqType);
		//如果传入的reqType是changde_login则需要调用不同的方法，同时将param值进行解析，设置为正确的参数
		if ("changde_login".equals(reqType))
		{
			// The login endpoint is built by cutting the length of "businessCall.action" off the
			// end of the URL and appending "login.action", so the configured URL is expected to
			// end with that suffix; base + "businessCall.action" becomes base + "login.action".
			String business = "businessCall.action";
			String login = "login.action";
			String tempURL = queryURL.substring(0,
					queryURL.length() - business.length());
			log.debug("截取后的tempURL" + tempURL);
			queryURL = tempURL + login;
			// For login the request names two fields, and param must be a JSON object with
			// username and password keys; it is wrapped in brackets and parsed as an array whose
			// first element is read.
			requestStr = "username#password";
			//对param传参需要处理
			JSONArray jarry = null;
			JSONObject dd = null;
			String userName=null;
			String password=null;
			try
			{
				jarry = JSONArray.fromObject("[" + param + "]");		
				log.debug("jarry.size:" + jarry.size());
				//正常情况只有一个值
				if (jarry.size() > 0)
				{
					dd = jarry.getJSONObject(0);
					userName = dd.getString("username");
					password = dd.getString("password");
				}
				else
				{
					userName = "userName";
					password = "password";
					err = "登录参数错误";
					log.debug(err);
					throw new ServiceException(err);
				}
			}
			catch(JSONException jse)
			{
				err = "解析JSON数据失败，格式有误"+jse.getMessage();
				log.debug(err);
				throw new ServiceException(err);
			}
			// The two values are joined with # to line up with requestStr "username#password";
			// only the user name is logged, with the password masked.
			param = userName + "#" + password;
			log.debug("处理后的参数param：" + userName + "#******");
		}
		
		//调用第三方接口
		log.debug("请求的queryURL：" + queryURL);
		log.debug("请求的类型reqType：" + reqType);
		log.debug("请求的条件requestStr：" + requestStr);
		log.debug("请求的参数param：" + ("changde_login".equals(reqType) ? "******" : param));
		Date qTime = new Date(System.currentTimeMillis());
		// On failure invokeMethod has already stored the error text in the Message, which is
		// rethrown here as a ServiceException.
		if (!invokeMethod())
		{
			err = getMessage().getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
		// 解析接口返回结果
		List<HashMap<String, String>> returnList = getData(sheet);
		if (!HelpFunction.isEmpty(returnList))
		{
			//常德双实管理接口返回直接返回结果集，不支持分页
			sheet.setRowTotal(1);
			// The row total is fixed at 1 because the whole reply is placed in one row, with no
			// paging.
			sheet.setQueryResult(returnList);
		}
		Date aTime = new Date(System.currentTimeMillis());
		log.debug("处理时间：" + (aTime.getTime() - qTime.getTime()));
	}

	// 调用常德双实管理WS接口返回结果
	private String retXML;
	/**
	 * Calls the web-service client with the current URL, request field names and param, and keeps
	 * the raw reply in retXML; any exception is turned into a Message and reported as false
	 * instead of being thrown.
	 */
	private boolean invokeMethod()
	{
		log.debug("进入ChangdeSsgl--->invokeMethod方法!");
		try
		{
			WSClient_ChangdeSsgl client = new WSClient_ChangdeSsgl();
			retXML = client.invokeMethod(queryURL, this.requestStr, this.param);
			log.debug("接口返回结果:" + retXML);
			return true;
		}
		catch (Exception e)
		{
			setMessage(new Message("错误:调用常德双实管理第三方接口失败" +e.getMessage()));
			log.error(getMessage().getMessage());
			return false;
		}
	}
	
	//获取并转化数据
	private List<HashMap<String, String>> getData(WorkSheet sheet) throws ServiceException
	{
		log.debug("进入ChangdeSsgl--->getData方法!");
		List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> out2LocalCol = sheet.getOutLocalMapFields();
		//外部对象字段数量只有一个---即返回的字段
		Iterator<String> it = out2LocalCol.keySet().iterator();
		// Only the first key the out-to-local field map's iterator yields is used: the whole raw
		// reply is stored under that one output column in a single row.
		String outColName = it.next();
		map.put(outColName,retXML);
		returnList.add(map);
		return returnList;
	}
}
