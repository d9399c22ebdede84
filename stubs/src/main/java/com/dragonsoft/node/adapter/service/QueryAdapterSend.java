/*
 * Stand-in for the DragonSoft RBSP node adapter client library (com.dragonsoft.node.adapter.*,
 * com.dragonsoft.pci.*), written from its callers in this project; it talks to the stand-in server
 * in stubs/.
 */
package com.dragonsoft.node.adapter.service;

import com.dragonsoft.node.adapter.comm.RbspCall;
import com.dragonsoft.node.adapter.comm.RbspService;
import com.dragonsoft.node.adapter.info.QueryParam;
import com.dragonsoft.node.adapter.info.SafeParam;
import com.dragonsoft.pci.exception.InvokeServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one "Query" to the node named by {@link QueryParam#getDestUrl()} as an RBSP message (wire
 * format in {@link RbspCall}): SenderID = senderid, ServiceID = receiverID, Validity = timeOut,
 * EndUser from the SafeParam, and the items DataObjectCode, InfoCodeMode, Condition and
 * RequiredItems (returnFields split on ","), in that order.
 */
public class QueryAdapterSend {

    private final QueryParam queryParam;

    public QueryAdapterSend(QueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /**
     * @param param the query; when null, the one given to the constructor
     * @param safe  the end user's identity, may be null
     * @return the node's answer document (RBSPMessage)
     */
    public String sendService(QueryParam param, SafeParam safe) throws InvokeServiceException {
        QueryParam p = param != null ? param : queryParam;
        if (p == null) {
            throw new InvokeServiceException(null, "QueryParam is null");
        }
        RbspService service = new RbspService(p.getSenderid(), p.getReceiverID());
        if (safe != null) {
            service.setUserName(safe.getUserName());
            service.setUserCardId(safe.getUserCardId());
            service.setUserDept(safe.getUserDept());
            service.setUserCertId(safe.getPkiId());
        }
        RbspCall call = service.createCall();
        call.setUrl(p.getDestUrl());
        call.setMethod("Query");
        if (p.getTimeOut() != null && p.getTimeOut().trim().matches("\\d+")) {
            call.setTimeout(Integer.parseInt(p.getTimeOut().trim()));
        }

        Map<String, Object> items = new LinkedHashMap<String, Object>();
        items.put("DataObjectCode", p.getDataObjectCode());
        items.put("InfoCodeMode", p.getInfoCodeMode());
        items.put("Condition", p.getStrCondition());
        List<String> fields = new ArrayList<String>();
        if (p.getReturnFields() != null) {
            for (String f : p.getReturnFields().split(",")) {
                if (f.trim().length() > 0) {
                    fields.add(f.trim());
                }
            }
        }
        items.put("RequiredItems", fields);
        try {
            return call.invoke(items);
        } catch (RbspCall.RbspException e) {
            throw new InvokeServiceException(e.getErrorCode(), e.getMessage(), e);
        }
    }
}
