/*
 * Serves a workflow sheet by calling an external HTTP service. A query reads approval records for
 * one officer number across case types 1 to 3 and fetches a case summary for each record from a
 * second address. It then returns either the single record matching a requested id or a page
 * sorted by summary upload time. Any other operation flattens the sheet's submitted column values
 * into one GET request and checks the reply. Both addresses come from the data source URL of the
 * sheet's current outside table and live in shared fields, so initInfo must run before queryByType
 * or getJyaq.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class Wlzf extends AbstractQuery implements WorkFlow {
    /**
     * During a query this holds the first comma-separated part of the data source URL; doOperate
     * replaces it with the whole URL and then appends its query string to it.
     */
    private String address; //网络执法待审批查询地址
    /**
     * Set only by initInfo, from the second comma-separated part; read by getJyaq.
     */
    private String jyaqAddress; //简要案情查询地址

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入Wlzf--->process方法，开始处理业务!");
        new OrganizeSql().process(sheet);
        // Only the query type goes to doQuery; every other operation type, after OrganizeSql has
        // processed the sheet, goes to doOperate.
        if (DataOperateType.query == sheet.getDoType()) {
            doQuery(sheet);
        } else {
            doOperate(sheet);
        }
        log.debug("退出Wlzf--->process方法，结束处理业务!");
    }

    /**
     * 查询
     */
    public void doQuery(WorkSheet sheet) throws ServiceException {
        log.debug("进入Wlzf--->doQuery方法!");
        // Paging must be set before getMultiQueryData reads the start and end indices from the
        // base class.
        setPageSize(sheet.getQueryParameters().getPageSize());
        setCurrentPage(sheet.getQueryParameters().getPageNumber());
        log.debug("currentPage=" + getCurrentPage());
        log.debug("pageSize=" + getPageSize());

        //从数据源表中获取不同类型待审批案件的地址
        OutsideTable outsideTable = sheet.getCurrOutTable();
        // Runs before the loop because queryByType reads address and getJyaq reads jyaqAddress.
        initInfo(outsideTable);

        //各类型待审批案件的结果集
        List<Map<String, String>> models = new ArrayList<Map<String, String>>();

        HashMap<String, String> condtionMap = this.getConditionMap(sheet.getTranslateWhereSql());

        String sprjh = this.getConditionByName(condtionMap, "sprjh");
        String id = this.getConditionByName(condtionMap, "id");
        log.debug("网络执法请求警号:" + sprjh + ", 请求记录id=" + id);
        // i becomes the strings "1", "2" and "3", which the error text labels as criminal,
        // administrative and forestry. A failure on any type throws out of doQuery, so nothing is
        // set on the sheet even if earlier types succeeded.
        for (int i = 1; i < 4; i++) {
            queryByType(i + "", sprjh, models);
        }

        //#id查询
        if (!HelpFunction.isEmpty(id)) {
            log.debug("id=" + id);
            List<HashMap<String, String>> returnList = getSingleData(models, id);
            if (!HelpFunction.isEmpty(returnList)) {
                sheet.setQueryResult(returnList);
                sheet.setRowTotal(1L);
            }
            return;
        }

        //#多条查询
        sortResult(models);
        List<HashMap<String, String>> retList = getMultiQueryData(models);
        if (!HelpFunction.isEmpty(retList)) {
            sheet.setQueryResult(retList);
            sheet.setRowTotal(this.getTotalCount());
        }
    }

    /**
     * 从数据源表中取接口地址
     *
     * @param outsideTable
     * @throws ServiceException
     */
    private void initInfo(OutsideTable outsideTable) throws ServiceException {
        log.debug("进入Wlzf--->initInfo方法!");
        //#获取数据源表中的地址
        String url = DaoService.getDataSourceDao().getDS(outsideTable.getOutdsId()).getUrl();
        log.debug("url=" + url);

        //#解析地址参数
        String[] urls = url.split(",");
        // The URL must split into exactly two parts. "a,b,c" and a URL with no comma are both
        // rejected, and so is "a,", because split drops trailing empty strings.
        if ((urls.length) != 2) {
            err = "错误，网络执法查询接口地址配置错误，格式为：案件查询接口地址,简要案情接口地址";
            log.error(err);
            throw new ServiceException(err);
        }

        address = urls[0];
        jyaqAddress = urls[1];
        log.debug("address=" + address);
        log.debug("jyaqAddress=" + jyaqAddress);
        // Only address is checked for emptiness; jyaqAddress is used as given.
        if (HelpFunction.isEmpty(address)) {
            err = "错误,网络执法接口地址配置为空";
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * 查询某个警号下的某一类型待审批案件，并保存到集合中
     *
     * @param ajlx   案件类型
     * @param jh     警号
     * @param models 返回的结果集
     * @return
     * @throws ServiceException
     */
    public boolean queryByType(String ajlx, String jh, List<Map<String, String>> models) throws ServiceException {
        log.debug("进入Wlzf--->queryByType方法!");
        log.debug("ajlx=" + ajlx);
        log.debug("jh=" + jh);
        HttpURLConnection httpConnection = null;
        InputStream urlStream = null;
        try {
            //拼接警号参数，获取该警号下的所有待审批案件
            String urladdress = address + "?jinghao=" + encodeParam(jh) + "&ajlx=" + encodeParam(ajlx);
            log.debug("urladdress=" + urladdress);

            URL url = new URL(urladdress);
            URLConnection URLconnection = url.openConnection();
            httpConnection = (HttpURLConnection) URLconnection;
            // getResponseCode sends the request; any status other than 200 is treated as failure.
            int responseCode = httpConnection.getResponseCode();

            //发送接口请求
            if (responseCode != HttpURLConnection.HTTP_OK) {
                err = "错误,警员号" + jh + "获取待审批案件(" + ajlx + ")失败,地址返回错误代码" + responseCode + ";(案件类型字典1,刑事;2,行政;3,林业)";
                log.error(err);
                throw new ServiceException(err);
            }

            log.debug("请求成功!");
            urlStream = httpConnection.getInputStream();
            int len = 0; ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            while ((len = urlStream.read(data))!=-1) {
                baos.write(data, 0, len);
            }
            baos.flush();
            // This reply is decoded as UTF-8, while getJyaq decodes its reply as GBK.
            String retData = new String(baos.toByteArray(), "UTF-8");
            baos.close(); baos = null;
            log.debug("retData=" + retData);
            //#解析JSON数据
            JSONArray jarry = null;
            try {
                jarry = JSONArray.fromObject(retData);
            } catch (JSONException jse) {
                err = "解析JSON数据失败，格式有误";
                log.error(err);
                throw new ServiceException(err);
            }

            //判断是否无记录
            if ("0".equals((String) (jarry.getJSONObject(0)).get("id"))) {
                log.debug("查询无记录");
                return true;
            }
            int size = jarry.size();

            log.debug("size=" + size);
            //将JSON解析的数据封装到模型中
            for (int i = 1; i < size; i++) {
                JSONObject dd = jarry.getJSONObject(i);
                Map<String, String> model = new HashMap<String, String>();
                model.put("ajlx", ajlx); //案件类型
                // id is read with get and a String cast, so the service must send it as a JSON
                // string; every other field goes through getString.
                model.put("id", (String) dd.get("id")); //网络执法请求记录id
                model.put("gabh", dd.getString("gonganbianhao")); //公安编号
                model.put("ajbh", dd.getString("anjianbianhao")); //案件编号
                model.put("wsid", dd.getString("wenshuid")); //文书id
                model.put("wslb", dd.getString("wenshuleibie")); //文书类别
                model.put("wsmc", dd.getString("wenshumingcheng")); //文书名称
                model.put("rybh", dd.getString("renyuanbianhao")); //人员编号
                model.put("wfrxm", dd.getString("xingming")); //违法人姓名、犯罪嫌疑人姓名
                model.put("spbz", dd.getString("pishibiaozhi")); //审批标志  0.待审批 1.审批通过 2.审批不通过
                model.put("jzbz", dd.getString("jzongbiaozhi")); //简要案情标志 0.没有 1.有
                model.put("jzscsj", dd.getString("jzongshijian")); //简要案情上传时间
                model.put("wsbz", dd.getString("wenshubiaoshi")); //文书标识
                model.put("badwid", dd.getString("danweiid")); //单位id
                model.put("bar1id", dd.getString("bananren1id")); //办案人1id
                model.put("bar2id", dd.getString("bananren2id")); //办案人2id
                model.put("sprjh", dd.getString("jinghao")); //审批人警号
                model.put("sfzhfjaj", dd.getString("zhishu")); //是否侦查辅警案件(null,''0'':非辅警案件,1'':辅警案件)
                // This costs one extra HTTP request per record. getJyaq returns "" on any failure,
                // so a missing summary never aborts the case query.
                model.put("jyaq", this.getJyaq(jh, dd.getString("anjianbianhao"))); //简要案情

                models.add(model);
            }

        } catch (Exception e) {
            err = "错误,警员号" + jh + "获取待审批案件(" + ajlx + ")失败," + e.getMessage() + ";(案件类型字典:1,刑事;2,行政;3,林业)";
            log.error(err);
            throw new ServiceException(err);
        } finally {
            // Runs on success and failure alike, so the stream and connection are released even
            // when parsing throws.
            closeQuietly(urlStream, httpConnection);
        }
        return true;
    }

    /**
     * 数据排序
     *
     * @param models
     * @throws ServiceException
     */
    public void sortResult(List<Map<String, String>> models) throws ServiceException {
        log.debug("进入Wlzf--->sortResult方法!");
        //#依据简要案情上传时间排序，冒泡排序
        Map<String, String> tempM = null;
        // For each position i, every later entry with a larger jzscsj is swapped in, which gives
        // descending order. For example, B,A,C becomes C,A,B at i=0 and then C,B,A at i=1.
        for (int i = 0, j = models.size()-1; i < j; i++) {
            for (int m = i+1; m < j+1; m++) {
                // Each map must carry a non-null jzscsj. Comparison is plain string order, so
                // newest-first only holds when the service's time format sorts lexically.
                if ((models.get(i).get("jzscsj")).compareTo(models.get(m).get("jzscsj")) < 0) {
                    tempM = models.get(i);
                    models.set(i, models.get(m));
                    models.set(m, tempM);
                }
            }
        }
    }


    /**
     * 多条查询返回结果
     *
     * @param models 多警员号的案件列表
     * @return
     * @throws ServiceException
     */
    public List<HashMap<String, String>> getMultiQueryData(List<Map<String, String>> models) throws ServiceException {
        log.debug("进入Wlzf--->getMultiQueryData方法!");

        //计算起始索引
        int start = this.getStartIndex();
        int end = this.getEndIndex();
        log.debug("起始索引start=" + start);
        log.debug("终止索引end=" + end);

        // start equal to the size passes this check and yields an empty list, which doQuery then
        // treats as no result.
        if (HelpFunction.isEmpty(models) || start > models.size()) {
            log.debug("查询无记录或者起始索引超出总记录数");
            return null;
        }

        //设置返回的总记录条数
        this.setTotalCount(models.size());
        log.debug("总的记录数为=" + this.getTotalCount());

        //封装返回的列表结果
        List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
        Map<String, String> rowMap;
        for (int j = 0; j < models.size(); j++) {
            // Both bounds are inclusive: with start=10 and end=19, rows 10 through 19 are kept,
            // which is ten rows.
            if (j < start || j > end) {
                continue;
            }

            //将返回的每一行数据封装到一个Map中
            HashMap<String, String> map = new HashMap<String, String>();
            rowMap = models.get(j);
            Iterator it = rowMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                map.put(key, value);
            }

            returnList.add(map);
        }

        log.debug("返回的记录数returnList.size()=" + returnList.size());
        return returnList;
    }


    /**
     * #id查询
     *
     * @param models
     * @param id
     * @return
     * @throws ServiceException
     */
    public List<HashMap<String, String>> getSingleData(List<Map<String, String>> models, String id) throws ServiceException {
        log.debug("进入Wlzf--->getSingleData方法!");
        log.debug("id=" + id);
        //封装返回的列表结果
        for (int i = 0; i < models.size(); i++) {
            // Matching ignores case and the first match wins, so at most one row is returned even
            // if ids repeat.
            if (id.equalsIgnoreCase(models.get(i).get("id"))) {
                log.debug("从models集合中找到满足条件id=" + id + "的记录，只会返回一条!");
                List<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                //封装该行数据
                Iterator it = models.get(i).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    map.put(key, value);
                }

                returnList.add(map);
                return returnList;
            }
        }

        // null tells doQuery to leave the sheet unset.
        return null;
    }


    /**
     * 查询警号下面的某个案件的简要案情
     *
     * @param jh   警号
     * @param ajbh 案件编号
     * @return
     * @throws ServiceException
     */
    private String getJyaq(String jh, String ajbh) throws ServiceException {
        log.debug("进入Wlzf--->getJyaq方法!");
        // Stays "" unless a summary is successfully parsed; every failure path below also returns
        // "" instead of throwing.
        String jyaq = "";
        HttpURLConnection httpConnection = null;
        InputStream urlStream = null;
        try {
            //拼接警号,案件编号,获取该警号下面该案件的简要案情
            String urladdress = jyaqAddress + "?jinghao=" + encodeParam(jh) + "&anjianbianhao=" + encodeParam(ajbh);
            log.debug("urladdress=" + urladdress);
            URL url = new URL(urladdress);
            String retData;

            URLConnection URLconnection = url.openConnection();
            httpConnection = (HttpURLConnection) URLconnection;
            int responseCode = httpConnection.getResponseCode();

            //接口返回成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                urlStream = httpConnection.getInputStream();
                int len = 0; ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] data = new byte[2048];
                while ((len = urlStream.read(data))!=-1) {
                    baos.write(data, 0, len);
                }
                baos.flush();
                // Decoded as GBK, unlike the case query's UTF-8.
                retData = new String(baos.toByteArray(), "GBK");
                baos.close(); baos = null;
                // The trimmed body has CRLF pairs removed and is wrapped in brackets, so a single
                // object such as {...} followed by CRLF parses as a one-element array.
                retData = "[" + retData.trim().replace("\r\n", "") + "]";

                JSONArray jarry = null;
                try {
                    jarry = JSONArray.fromObject(retData);
                } catch (JSONException jse) {
                    err = "解析简要案情JSON数据失败，格式有误";
                    log.error(err);
                    return "";
                }

                JSONObject dd = jarry.getJSONObject(0);
                // Only the first element is read; getString throws if the key is absent, and that
                // lands in the catch below, which returns "".
                jyaq = dd.getString("jianyaoanqing");
            } else {
                err = "错误,警员号" + jh + "获取简要案情(" + ajbh + ")失败,地址返回错误代码" + responseCode;
                log.error(err);
                return "";
            }
        } catch (Exception e) {
            err = "错误,警员号" + jh + "获取简要案情(" + ajbh + ")失败," + e.getMessage();
            log.error(err, e);
            return "";
        } finally {
            closeQuietly(urlStream, httpConnection);
        }

        return jyaq;
    }


    /**
     * 操作
     */
    public void doOperate(WorkSheet sheet) throws ServiceException {
        log.debug("进入Wlzf--->doOperate方法!");

        //地址配置
        String url = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl();
        log.debug("url=" + url);
        this.address = url;
        if (HelpFunction.isEmpty(address)) {
            err = "错误,网络执法接口地址配置为空";
            log.error(err);
            throw new ServiceException(err);
        }

        List<Table> tableList = sheet.getIdup().getTables();
        //#获取每个字段的值，格式为'ajbh'=>value,'wsid'=>value等
        HttpURLConnection httpConnection = null;
        InputStream urlStream = null;
        try {
            Map<String, String> values = new HashMap<String, String>();
            // All columns of all rows of all tables go into one map keyed by field name. A later
            // column with the same name overwrites an earlier one, so with two rows only the last
            // row's values are sent.
            for (int i = 0; i < tableList.size(); i++) {
                for (int j = 0; j < tableList.get(i).getRows().size(); j++) {
                    for (int k = 0; k < tableList.get(i).getRows().get(j).getColumns().size(); k++) {
                        values.put(tableList.get(i).getRows().get(j).getColumns().get(k).getOutColumn().getFieldEnName(), tableList.get(i).getRows().get(j).getColumns().get(k).getValue());
                    }
                }
            }

            //#对结果集重新组装,拼装请求串
            StringBuilder arrBuilder = new StringBuilder();
            // The repeated arr parameter carries ajbh, wsid, wslb, rybh, spbz and sprjh in this
            // fixed order; a key missing from values is sent as the text "null".
            arrBuilder.append("?arr=").append(encodeParam(values.get("ajbh")));
            arrBuilder.append("&arr=").append(encodeParam(values.get("wsid")));
            arrBuilder.append("&arr=").append(encodeParam(values.get("wslb")));
            arrBuilder.append("&arr=").append(encodeParam(values.get("rybh")));
            arrBuilder.append("&arr=").append(encodeParam(values.get("spbz")));
            arrBuilder.append("&arr=").append(encodeParam(values.get("sprjh")));
            arrBuilder.append("&psyj=").append(encodeParam(values.get("psyj")));
            arrBuilder.append("&psrq=").append(encodeParam(values.get("psrq")));
            arrBuilder.append("&ajlx=").append(encodeParam(values.get("ajlx")));

            // The query string is appended to the shared field itself, so address keeps the full
            // request URL after this call.
            address = address + arrBuilder.toString();
            log.debug("网络执法请求url串:" + address);
            URL urlAddr = new URL(address);

            //#发送更新接口请求
            URLConnection URLconnection = urlAddr.openConnection();
            httpConnection = (HttpURLConnection) URLconnection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                err = "错误,网络执法录入失败,返回状态码:" + responseCode;
                log.error(err);
                throw new ServiceException(err);
            }

            //#解析返回表数据
            urlStream =  httpConnection.getInputStream();
            int len = 0;
            StringBuffer sb = new StringBuffer();
            byte[] data = new byte[2048];
            while ((len = urlStream.read(data))!=-1) {
                // Each chunk is decoded with the platform default charset, unlike the explicit
                // charsets used in the query methods.
                sb.append(new String(data, 0, len));
            }

            String resutl = sb.toString();
            log.debug("录入返回信息:" + resutl);
            // The reply must equal "1111" exactly, with no trimming, so even a trailing newline
            // counts as failure.
            if (!"1111".equals(resutl)) {
                err = "错误,网络执法录入失败";
                log.error(err);
                throw new ServiceException(err);
            }

        } catch (Exception e) {
            // Catches the ServiceExceptions above as well and rethrows them with a message that
            // embeds the original.
            err = "错误,网络执法录入失败," + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        } finally {
            closeQuietly(urlStream, httpConnection);
        }

        //设置正常返回码
        err = "网络执法录入成功";
        log.debug(err);
        // Reached only when the request succeeded and the reply check passed.
        sheet.setReturnResult("0||ok");
        return;
    }

    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // String.valueOf turns null into "null" before UTF-8 form encoding, in which spaces become
        // '+'.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Closes the stream first, ignoring close errors, then disconnects. Both steps tolerate null,
     * so it can run from finally even when the connection was never opened.
     */
    private static void closeQuietly(InputStream in, HttpURLConnection conn) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
}
