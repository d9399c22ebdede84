/*
 * Extends the base insert/update/delete request with context carried alongside it. This includes
 * the originating OperateReqBean, the main table name, an app key, the checkSession and foundDs
 * flags, and two lookup maps: table name to operation ids, and operation id to SQL text.
 * OperateReqBean.convertToIDURequest sets the main table and the back-reference. The two flags
 * start false, appKey starts null, and both maps start empty until other code fills them.
 */
package com.ralvalor.drs.bean.req.operate;

import com.ralvalor.drs.service.IDURequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtIDURequest extends IDURequest  implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Back-reference to the request this object was converted from, so later steps can reach the
     * raw operations.
     */
    private OperateReqBean operateReqBean;
    private boolean checkSession;
    /**
     * Spelled mianTable as declared. convertToIDURequest sets it to the dataObjId of the first
     * operation that yields a non-empty value.
     */
    private String mianTable;
    private boolean foundDs;
    private String appKey;

    /**
     * Both maps are created non-null, so callers can put entries straight away. A setter passed
     * null replaces them with null, and later puts will then throw.
     */
    private Map<String ,List<String>> tableAndOperateId = new HashMap<>();
    /**
     * Keys here are meant to line up with the id lists stored in tableAndOperateId.
     */
    private Map<String ,String> operateIdAndSqls = new HashMap<>();


    public OperateReqBean getOperateReqBean() {
        return operateReqBean;
    }

    public void setOperateReqBean(OperateReqBean operateReqBean) {
        this.operateReqBean = operateReqBean;
    }

    public String getMianTable() {
        return mianTable;
    }

    public void setMianTable(String mianTable) {
        this.mianTable = mianTable;
    }

    public boolean isCheckSession() {
        return checkSession;
    }

    public void setCheckSession(boolean checkSession) {
        this.checkSession = checkSession;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Map<String, List<String>> getTableAndOperateId() {
        return tableAndOperateId;
    }

    public void setTableAndOperateId(Map<String, List<String>> tableAndOperateId) {
        this.tableAndOperateId = tableAndOperateId;
    }

    public Map<String, String> getOperateIdAndSqls() {
        return operateIdAndSqls;
    }

    public void setOperateIdAndSqls(Map<String, String> operateIdAndSqls) {
        this.operateIdAndSqls = operateIdAndSqls;
    }

    public boolean isFoundDs() {
        return foundDs;
    }

    public void setFoundDs(boolean foundDs) {
        this.foundDs = foundDs;
    }
}
