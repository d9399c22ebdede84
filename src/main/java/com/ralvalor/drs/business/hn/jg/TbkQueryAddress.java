/*
 * Looks up place records for an administrative-area code through a third-party query service,
 * using three different interface ids. process runs OrganizeSql on the sheet first; doQuery then
 * reads the area code and at most one extra condition from the sheet's translated where clause. A
 * code longer than four characters that ends in "00" is widened: its four-character prefix picks
 * category descriptions from DicConfig, the first interface turns those into "XTLB#DMLB" pairs,
 * and the second lists the code values under each pair that start with the prefix. Other codes are
 * queried as given. The third interface returns place rows for each code; these rows are merged,
 * optionally filtered, and cut to the requested page. Paging counters held by the inherited base
 * class are overwritten by each parsed response and read back by the loops that fetch page two
 * onward.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.DicConfig;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 按行政区划通过第三方接口查询地点信息
 */
public class TbkQueryAddress extends AbstractQuery implements WorkFlow {

	/**
	 * 查询条件中除xzqh之外的其他字段名
	 */
	private String otherFiledName;
	/**
	 * 查询条件中除xzqh之外的其他字段值
	 */
	private String otherFiledValue;
	/**
	 * 查询条件中行政分区字段
	 */
	private String xzqh = null;

	public TbkQueryAddress() {
		super(0);
	}

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryAddress--->process方法，开始处理业务!");
		// The sheet goes through OrganizeSql before querying, and doQuery later reads the sheet's
		// translated where clause.
		new OrganizeSql().process(sheet);
		doQuery(sheet);
		log.debug("进入TbkQueryAddress--->process方法，结束处理业务!");
	}

	@Override
	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryAddress--->doQuery方法!");
		setPageSize(sheet.getQueryParameters().getPageSize());
		// A page number of 0 is read as page 1; any other value is used as given.
		setCurrentPage((sheet.getQueryParameters().getPageNumber()) == 0 ? 1
				: sheet.getQueryParameters().getPageNumber());
		log.debug("currentPage=" + getCurrentPage());
		log.debug("pageSize=" + getPageSize());

		// 初始化参数
		initArgument(sheet.getCurrOutTable());
		// The finally block closes the client on every exit, including the error for a missing
		// area code; on success getAddressResult has already closed it once.
		try {
		// 校验接口参数,jkid1,jkid2,jkid3
		checkOtherInfo();
		// 解析条件
		initConditionField(sheet);

		List<String> codes = new ArrayList<String>();
		// An area code is required. Example: "123400" has length 6 and ends in "00", so it becomes
		// "1234" and is expanded through the first two interfaces. "1200" (length 4) and "123456"
		// are sent straight to the third interface.
		if (!HelpFunction.isEmpty(xzqh)) {
			// 如果行政区划字段值不以“00”结尾或者长度不大于4则直接把该值作为行政区划
			if ((xzqh.trim().length() > 4)
					&& xzqh.trim().endsWith("00")) {
				// 查询系统类别时只需取前4位即可
				xzqh = xzqh.trim().substring(0, 4);
				// 读取行政区划对应lbsm集合
				DicConfig config = new DicConfig();
				// On failure the query stops with the config's message; on success config.lbsms
				// supplies the category descriptions used below.
				if (!config.getXzqhLbsm()) {
					log.error(config.message);
					throw new ServiceException(config.message);
				}
				// 查询系统类别得到类别名称集合
				List<String> typeList = getKeyFromTypeWs(config.lbsms);

				// 遍历类别名称查询系统代码，得到所有的行政区划
				List<String> codeList = getKeyListFromCodeWs(typeList);
				// Codes from every category pair are appended without removing duplicates, so a
				// code listed under two pairs is queried twice at the third interface.
				if (!HelpFunction.isEmpty(codeList)) {
					codes.addAll(codeList);
				}
			} else {
				codes.add(xzqh);
			}

			List<HashMap<String, String>> returnList = getAddressResult(codes);
			sheet.setQueryResult(returnList);
			// The row total is the totalCount set by getResult to the merged row count; when
			// nothing was merged, getResult returns null without resetting it.
			sheet.setRowTotal(getTotalCount());
		} else {
			err = "错误：查询条件中没有行政区划字段！";
			log.error(err);
			throw new ServiceException(err);
		}
		} finally {
			closeClient();
		}
	}

	public void checkOtherInfo() throws ServiceException {
		log.debug("进入TbkQueryAddress-->checkOtherInfo方法校验接口参数jkid1,jkid2,jkid3");
		// String.split drops trailing empty pieces, so "a,b," yields two parts and is rejected
		// here, while "a,,c" yields three and is left to the checks below.
		String[] jkid = getJkid().split(",");
		if (jkid.length != 3) {
			err = "错误:TbkQueryAddress.initOtherInfo获取接口参数jkid1,jkid2,jkid3时owner字段配置不是以两个\",\"进行拼接的，请检查外部对象ower字段配置有误";
			log.error(err);
			throw new ServiceException(err);
		}

		if (HelpFunction.isEmpty(getJkid1())) {
			err = "jkid1参数为空!";
			log.error(err);
			throw new ServiceException(err);
		}

		if (HelpFunction.isEmpty(getJkid2())) {
			err = "jkid2参数为空!";
			log.error(err);
			throw new ServiceException(err);
		}

		if (HelpFunction.isEmpty(getJkid3())) {
			err = "jkid3参数为空!";
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * 解析条件
	 * 
	 * @param sheet
	 * @throws ServiceException
	 */
	public void initConditionField(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryAddress-->initConditionField方法");

		// Only one non-xzqh condition is kept: each other key overwrites otherFiledName and
		// otherFiledValue. Because HashMap iteration order is unspecified, which key survives is
		// not fixed when there are several.
		HashMap<String, String> condtionMap = getConditionMap(sheet
				.getTranslateWhereSql());
		for (Map.Entry<String, String> entry : condtionMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// The key is matched ignoring case, so "XZQH" also sets the area code.
			if ("xzqh".equalsIgnoreCase(key)) {
				xzqh = value; // 行政区划字段
			} else {
				otherFiledName = key;
				otherFiledValue = value;
			}
		}

		log.debug("xzqh=" + xzqh);
		log.debug("otherFiledName=" + otherFiledName);
		log.debug("otherFiledValue=" + otherFiledValue);
	}

	/**
	 * 从系统类别查询得到类别名称
	 * 
	 * @param value
	 * @return
	 * @throws ServiceException
	 */
	public List<String> getKeyFromTypeWs(String[] value)
			throws ServiceException {
		log.debug("进入TbkQueryAddress-->getKeyFromTypeWs方法!");
		List<String> typeList = new ArrayList<String>();
		for (int i = 0; i < value.length; i++) {
			log.debug("i=" + i);
			log.debug("类别描述:" + value[i]);

			List<String> tempList = new ArrayList<String>();
			// Type "1" asks by category description with the first interface id. Page one is
			// fetched first because its response carries the PAGES count that drives the loop
			// below.
			String requestXml = generateXML(value[i], "1", "1", getJkid1());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);

			// tempList gets one entry per row whose LBSM matched, across all pages of this
			// description; it is only used to tell whether anything matched.
			List<String> pList = analysizeResult1(value[i], tempList,
					returnXml);
			if (!HelpFunction.isEmpty(pList)) {
				typeList.addAll(pList);
			}
			// 如果现行编码类型查询不到就取默认值
			if (getRowCount() == 0) {
				List<String> list = getDefaultValue(value[i]);
				if (!HelpFunction.isEmpty(list)) {
					typeList.addAll(list);
				}
				continue;
			}

			// Each later page is parsed by analysizeResult1, which sets totalPages again from that
			// page's PAGES value.
			for (int j = 2; j <= getTotalPages(); j++) {
				requestXml = generateXML(value[i], j + "", "1", getJkid1());
				returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
				List<String> list = analysizeResult1(value[i], tempList,
						returnXml);
				if (!HelpFunction.isEmpty(list)) {
					typeList.addAll(list);
				}
			}

			// 如果现行编码类型查询不到就取默认值
			if (tempList.isEmpty()) {
				List<String> list = getDefaultValue(value[i]);
				if (!HelpFunction.isEmpty(list)) {
					typeList.addAll(list);
				}
			}
		}
		return typeList;
	}

	/**
	 * 从系统类别表查询得到默认的类别名称
	 * 
	 * @param lbsm
	 * @throws ServiceException
	 */
	public List<String> getDefaultValue(String lbsm) throws ServiceException {
		log.debug("进入TbkQueryAddress-->getDefaultValue方法!");
		log.debug("警告:TbkQueryAddress.getDefaultValue,从系统类型查询接口中获取不到lbsm="
				+ lbsm + "的信息，将按默认的进行取代码值！");
		List<String> list = new ArrayList<String>();

		DicConfig config = new DicConfig();
		// Either one value is returned or a ServiceException carrying the config's message is
		// thrown; an empty list is never returned.
		if (config.getXzqhLbsmDefault(lbsm)) {
			list.add(config.defaultValue);
		} else {
			log.error(config.message);
			throw new ServiceException(config.message);
		}
		return list;
	}

	public List<String> analysizeResult1(String value, List<String> tempList,
			String returnXml) throws ServiceException {
		log.debug("进入TbkQueryAddress-->analysizeResult1方法!");
		log.debug("value=" + value);
		log.debug("returnXml=" + returnXml);
		try {
			boolean hasResult = checkQueryResult(returnXml);
			if (hasResult) {
				log.debug("本次请求页返回" + getRowCount() + "行记录!");

				List<String> typeList = new ArrayList<String>();

				// PAGES is read from row1 only. A missing row1 or a non-numeric value raises an
				// exception, which the catch below turns into a ServiceException.
				setTotalPages(Integer.parseInt(getRootElement()
						.element("body").element(
								"row" + "1").elementTextTrim(
								"PAGES")));
				log.debug("本次请求满足条件的共有" + getTotalPages() + "页记录!");

				for (int i = 1; i <= getRowCount(); i++) {
					Element rowEle = getRootElement().element("body")
							.element("row" + i);
					String lbsm = rowEle.elementTextTrim("LBSM");
					// 如果编码类型与现行编码一样就取现行编码对应的类别名称
					if (value.equalsIgnoreCase(lbsm)) {
						typeList.add(rowEle.elementTextTrim("XTLB") + "#"
								+ rowEle.elementTextTrim("DMLB"));
						tempList.add(value);
					}
				}
				log.debug("typeList.size()=" + typeList.size());
				return typeList;
			} else {
				log.debug("查询没有记录!");
				// Returning null rather than an empty list is why callers check with
				// HelpFunction.isEmpty before adding.
				return null;
			}

		} catch (Exception e) {
			err = "错误:TbkQueryAddress.analysizeResult1,解析系统类型查询接口返回结果失败,"
					+ e.getMessage();
			log.error(err);
			// Every exception raised above, including a ServiceException, is rewrapped with this
			// method's prefix.
			throw new ServiceException(err);
		}
	}

	/**
	 * 从系统代码查询接口中得到行政区划集合
	 * 
	 * @param typeList
	 * @throws ServiceException
	 */
	public List<String> getKeyListFromCodeWs(List<String> typeList)
			throws ServiceException {
		log.debug("进入TbkQueryAddress-->getKeyListFromCodeWs方法!");
		List<String> codeList = new ArrayList<String>();
		for (int i = 0; i < typeList.size(); i++) {
			// Type "2" sends the system category and code category split from the pair, using the
			// second interface id.
			String requestXml = generateXML(typeList.get(i), "1", "2",
					getJkid2());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
			List<String> list = analysizeResult2(typeList.get(i), returnXml);
			if (!HelpFunction.isEmpty(list)) {
				codeList.addAll(list);
			}
			// The page loop relies on analysizeResult2 having set totalPages from page one of this
			// pair.
			for (int j = 2; j <= getTotalPages(); j++) {
				requestXml = generateXML(typeList.get(i), j + "", "2",
						getJkid2());
				returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
				List<String> pList = analysizeResult2(typeList.get(i),
						returnXml);
				if (!HelpFunction.isEmpty(pList)) {
					codeList.addAll(pList);
				}
			}
		}
		return codeList;
	}

	public List<String> analysizeResult2(String param, String returnXml)
			throws ServiceException {
		log.debug("进入TbkQueryAddress-->analysizeResult2方法!");
		log.debug("param=" + param);
		log.debug("returnXml=" + returnXml);
		try {
			// Unlike the other two parsers, an empty response is an error here. The exception is
			// caught below and rewrapped, so one category pair with no codes aborts the whole
			// query.
			if (!checkQueryResult(returnXml)) {
				err = "警告:TbkQueryAddress.analysizeResult2,从系统代码查询接口中获取不到系统类别="
						+ param.split("#")[0] + "代码类别="
						+ param.split("#")[1] + "对应的代码值！";
				log.debug(err);
				throw new ServiceException(err);
			} else {
				List<String> codeList = new ArrayList<String>();
				Element rowEle = null;
				String code = null;

				// RCOUNT and PAGES are both taken from row1 of this response; getResult replaces
				// totalCount later.
				setTotalCount(Integer.parseInt(getRootElement().element(
						"body").element("row" + "1")
						.elementTextTrim("RCOUNT")));

				setTotalPages(Integer.parseInt(getRootElement().element(
						"body").element("row" + "1")
						.elementTextTrim("PAGES")));

				for (int i = 1; i <= getRowCount(); i++) {
					rowEle = getRootElement().element("body").element(
							"row" + i);
					// Only codes that start with the area prefix are kept; xzqh was already cut to
					// four characters in doQuery. With "1234", "123456" is kept and "125600" is
					// dropped.
					code = rowEle.elementTextTrim("DMZ");
					// 只保留以xzqh为前缀的代码值
					if (code.trim().startsWith(xzqh.trim())) {
						codeList.add(code);
					}
				}

				return codeList;
			}
		} catch (Exception e) {
			err = "错误:TbkQueryAddress.analysizeResult2,解析系统代码查询接口返回结果失败,"
					+ e.getMessage();
			log.debug(err);
			throw new ServiceException(err);
		}

	}

	/**
	 * 遍历行政区划集合得到查询结果
	 * 
	 * @param codeList
	 * @return
	 * @throws ServiceException
	 */
	public List<HashMap<String, String>> getAddressResult(List<String> codeList)
			throws ServiceException {
		log.debug("进入TbkQueryAddress-->getAddressResult方法!");
		List<HashMap<String, String>> allReturnList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < codeList.size(); i++) {
			// Type "3" sends the area code with the third interface id.
			String requestXml = generateXML(codeList.get(i), "1", "3",
					getJkid3());
			String returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
			List<HashMap<String, String>> pageList = analysizeResult3(returnXml, codeList.get(i));
			if (pageList != null) {
				allReturnList.addAll(pageList);
			}

			// 当且仅当第一页的记录数不等于0的时候才会获取其他页
			if (getRowCount() != 0) {
				for (int j = 2; j <= getTotalPages(); j++) {
					requestXml = generateXML(codeList.get(i), j + "", "3",
							getJkid3());
					returnXml = invokeMethod("jwt_tbk_QueryData", requestXml);
					pageList = analysizeResult3(returnXml, codeList.get(i));
					if (pageList != null) {
						allReturnList.addAll(pageList);
					}
				}
			}
		}
		closeClient();
		// The merged list for all codes is built in memory in full before getResult keeps only the
		// requested page.
		return getResult(allReturnList);
	}

	/**
	 * 查询结果集分页
	 * 
	 * @param allReturnList
	 * @return
	 * @throws ServiceException
	 */
	public List<HashMap<String, String>> getResult(
			List<HashMap<String, String>> allReturnList)
			throws ServiceException {
		log.debug("进入TbkQueryAddress-->getResult方法!");
		if (HelpFunction.isEmpty(allReturnList)) {
			err = "结果集allReturnList为空!";
			log.debug(err);
			return null;
		}

		try {
			int start = getStartIndex();
			int end = getEndIndex();
			log.debug("start=" + start);
			log.debug("end=" + end);
			log.debug("pagesize=" + getPageSize());
			log.debug("pageNumber=" + getCurrentPage());

			// totalCount is replaced with the merged size, overriding the RCOUNT values set while
			// parsing; doQuery reports this value as the row total.
			setTotalCount(allReturnList.size());
			// 如果记录数小于开始行索引数，不需要继续执行
			if ((start > allReturnList.size())) {
				log.debug("结果集为空或者请求行的起始索引大于总的记录数");
				return null;
			}

			List<HashMap<String, String>> filterReturnList = new ArrayList<HashMap<String, String>>();
			log.debug("返回的总记录数为:" + getTotalCount());
			// 计算当前页码与第3方开始的对应关系
			int thirdPartStartIndex = 1;
			log.debug("当前页查询对应的第三方索引位置为:" + this.getThirdPartStartIndex());

			// With thirdPartStartIndex at 1, the condition keeps list index j exactly when start
			// <= j <= end. Example: start 10 and end 19 keep indexes 10 through 19, which is ten
			// rows. An end past the list stops at its last element.
			for (int j = 0; j < allReturnList.size(); j++) {
				if (thirdPartStartIndex + j >= start + 1
						&& thirdPartStartIndex + j <= end + 1) {
					filterReturnList.add(allReturnList.get(j));
				}
			}
			allReturnList.clear();
			allReturnList = null;
			return filterReturnList;
		} catch (Exception e) {
			err = "错误:TbkQueryAddress.getResult,过滤结果集失败," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * 生成请求的xml串
	 * 
	 * @param param
	 * @param page
	 * @param type
	 *            为1时按类别描述查询,为2时按系统类别和代码类别查询,为3时按行政区划查询
	 * @param jkid
	 * @return
	 */
	public String generateXML(String param, String page, String type,
			String jkid) {
		log.debug("进入TbkQueryAddress-->generateXML方法!");
		log.debug("接口标示=" + jkid);
		log.debug("接口序列号=" + getJkxlh());
		log.debug("page=" + page);
		log.debug("type=" + type);
		log.debug("param=" + param);

		StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		strBu.append("<root><body>");
		// Any type other than "1" or "2" falls to the area-code branch, as type "3" calls do.
		if ("1".equalsIgnoreCase(type)) {
			strBu.append("<lbsm>").append(param).append("</lbsm>");// 编码类型(1)
		} else if ("2".equalsIgnoreCase(type)) {
			// Type "2" needs param in the "XTLB#DMLB" form built by analysizeResult1; without a
			// "#", index [1] throws ArrayIndexOutOfBoundsException.
			strBu.append("<xtlb>").append(param.split("#")[0]).append("</xtlb>");// 系统类别(2)
			strBu.append("<dmlb>").append(param.split("#")[1]).append("</dmlb>");// 编码类别(2)
		} else {
			strBu.append("<xzqh>").append(param).append("</xzqh>");// 行政区划(3)
		}

		strBu.append("<page>").append(page).append("</page>");// 页码
		strBu.append("</body></root>");
		String xmlDoc = strBu.toString();
		log.debug("xmlDoc=" + xmlDoc);

		strBu = new StringBuilder();
		// The result is three ser-prefixed elements rather than a full document: the interface id,
		// getJkxlh(), and the inner XML wrapped in CDATA. It is passed to invokeMethod.
		strBu.append("<ser:Jklx>").append(jkid).append("</ser:Jklx>");
		strBu.append("<ser:Jkxh>").append(getJkxlh()).append("</ser:Jkxh>");
		strBu.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");

		String xmlParam = strBu.toString();
		log.debug("xmlParam=" + xmlParam);
		return xmlParam;
	}

	/**
	 * 解析返回的地点信息
	 * 
	 * @param returnXml
	 * @param value
	 *            行政区划
	 * @return
	 * @throws ServiceException
	 **/
	public List<HashMap<String, String>> analysizeResult3(String returnXml,
			String value) throws ServiceException {
		log.debug("进入TbkQueryAddress-->analysizeResult3方法!");
		log.debug("returnXml=" + returnXml);
		try {
			if (checkQueryResult(returnXml)) {
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

				setTotalCount(Integer.parseInt(getRootElement()
						.element("body").element(
								"row" + "1").elementTextTrim(
								"RCOUNT")));

				setTotalPages(Integer.parseInt(getRootElement()
						.element("body").element(
								"row" + "1").elementTextTrim(
								"PAGES")));

				for (int i = 1; i <= getRowCount(); i++) {
					List<Element> rowEleList = getRootElement().element(
							"body").element("row" + i)
							.elements();

					// 如果没有传额外的条件进去就拿当前页面所有的值进行存储
					if (HelpFunction.isEmpty(otherFiledName)) {
						// With no extra condition, every row is kept, mapping each child's
						// lower-cased element name to its trimmed text. A repeated child name
						// keeps its last value.
						HashMap<String, String> rowMap = new HashMap<String, String>();
						for (int j = 0; j < rowEleList.size(); j++) {
							String colName = rowEleList.get(j).getName()
									.toLowerCase();
							String colValue = rowEleList.get(j).getTextTrim();
							rowMap.put(colName, colValue);
						}
						list.add(rowMap);
					} else {
						// 进行地点查询条件判断
						if (getRootElement().element("body").element(
								"row" + i).element(
								otherFiledName.trim().toUpperCase()) == null) {
							// The extra condition's field name is upper-cased to find the child
							// element. A row lacking that element fails the whole query instead of
							// being skipped.
							err = "错误:TbkQueryAddress.analysizeResult3,查询条件本地对应的外部字段在第三方返回的接口中没有返回！";
							log.error(err);
							throw new ServiceException(err);
						}
						String textValue = getRootElement()
								.element("body")
								.element("row" + i)
								.element(otherFiledName.trim().toUpperCase())
								.getTextTrim();
						// Matching is a case-sensitive substring test, so a condition value "Road"
						// keeps a row whose field text is "North Road 5".
						if (textValue.indexOf(otherFiledValue) > -1) {
							HashMap<String, String> rowMap = new HashMap<String, String>();
							for (int j = 0; j < rowEleList.size(); j++) {
								String colName = rowEleList.get(j).getName()
										.toLowerCase();
								String colValue = rowEleList.get(j)
										.getTextTrim();
								rowMap.put(colName, colValue);
							}
							list.add(rowMap);
						}
					}

				}

				return list;
			} else {
				// A code with no places yields null, and getAddressResult skips nulls.
				log.debug("警告:TbkQueryAddress.analysizeResult3,该行政区划(" + value
						+ ")下没有地点信息" + value);
				return null;
			}
		} catch (Exception e) {
			err = "错误:TbkQueryAddress.analysizeResult3,解析返回结果出错," + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}
}
