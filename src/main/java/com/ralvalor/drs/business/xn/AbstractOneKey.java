/*
 * Shared steps for workflow classes that query the remote XN web service. A subclass resolves the
 * endpoint with initUrl, turns the sheet's condition into a map with conditionToMap, pulls values
 * out with getFieldValueByName and requires them with checkCondition. It then builds a port with
 * createXnServicePortType(getUrl()) and hands the XML reply to parseResult. parseResult throws on
 * an error element and otherwise passes the root element to the subclass's getResult. The err and
 * url fields are instance state shared by these calls, so initUrl must run before getUrl is used.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.xn.XnService;
import com.ralvalor.drs.wsclient.xn.XnServicePortType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOneKey {
    public Logger log = LoggerFactory.getLogger(AbstractOneKey.class);
    public String err = "";
    public String url = "";

    /**
     * Looks up the data source named by the current outside table's outdsId and keeps its URL in
     * the url field for the later port creation.
     */
    public void initUrl(WorkSheet sheet) {
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        this.url = ods.getUrl();
    }

    /**
     * Failure is reported in two ways: the message naming the field goes into err and into the
     * thrown ServiceException, so a caller can read getErr after catching.
     */
    public void checkCondition(String fieldName, String fieldValue) throws ServiceException {
        log.debug("进入AbstractOneKey.checkCondition方法!");
        log.debug("fieldName=" + fieldName);
        log.debug("fieldValue=" + fieldValue);
        if (HelpFunction.isEmpty(fieldValue)) {
            err = fieldName + "字段值为空!";
            log.error(err);
            throw new ServiceException(err);
        }
    }

    /**
     * Linear scan with a case-insensitive key match. Because conditionToMap lowercases keys,
     * asking for "C_Username" finds "c_username". Returns null when no key matches, and
     * checkCondition then rejects that null.
     */
    public String getFieldValueByName(String fieldName, Map<String, String> conditionMap) {
        log.debug("进入AbstractOneKey.getFieldValueByName方法!");
        log.debug("fieldName=" + fieldName);
        for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
            String fName = entry.getKey();
            String fValue = entry.getValue();
            if (fieldName.equalsIgnoreCase(fName))
                return fValue;
        }
        return null;
    }

    public Map<String, String> conditionToMap(String condition) throws ServiceException {
        log.debug("进入AbstractOneKey.conditionToMap方法!");
        log.debug("条件condition=" + condition);
        Map<String, String> map = new HashMap<String, String>();
        // Splits on the word "and" between spaces, then each part on "=". Example: "c_keyword=abc and c_id=7"
        // gives {c_keyword=abc, c_id=7}. Parts without "=" are dropped, and only the text between
        // the first and second "=" is kept as the value.
        String cons[] = condition.split("\\s+and\\s+");
        for (String con : cons) {
            con = con.trim();
            String[] conArr = con.split("=");
            if (conArr.length >= 2) {
                // Only the whole part is trimmed, not the text around "=". So "c_id = 7" stores
                // the key "c_id " with value " 7", and the key lookup then misses it. A repeated
                // key keeps its last value.
                String key = conArr[0].toLowerCase();
                String value = conArr[1];
                map.put(key, value);
            }
        }
        // Reached when no part contained "=", for example a condition with no "=" at all.
        if (HelpFunction.isEmpty(map)) {
            err = "条件map为空！";
            log.error(err);
            throw new ServiceException(err);
        }
        return map;
    }

    /**
     * The XML reply is checked for an error child directly under the root. If one is present, its
     * text becomes both err and the exception message, and getResult is never called.
     */
    public void parseResult(String result, WorkSheet sheet) throws ServiceException {
        log.debug("进入AbstractOneKey.parseResult方法!");
        log.debug("result=" + result);
        Document countDoc = XmlHelper.getDoc(result);
        Element resultEle = countDoc.getRootElement();
        Element errorEle = resultEle.element("error");
        if (errorEle != null) {
            this.err = errorEle.getText();
            log.error(err);
            throw new ServiceException(err);
        }
        getResult(resultEle, sheet);
    }

    /**
     * Hook called only after the reply has passed the error check. It receives the root element
     * and writes rows and the row total into the sheet.
     */
    public abstract void getResult(Element rootEl, WorkSheet sheet);

    public XnServicePortType createXnServicePortType(String path) {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = XnService.class.getResource(".");
            url = new URL(baseUrl, path);
        } catch (MalformedURLException e) {
            log.error("Failed to create URL for the wsdl Location: '" + path + "', retrying as a local file");
            log.error(e.getMessage());
        }
        // Namespace and local name must match the service element in the WSDL that the URL points
        // to.
        XnService xnService = new XnService(url, new QName("http://service.xfire.asideal.com", "xnService"));
        return xnService.getXnServiceHttpPort();
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
