/*
 * Contract for running a query or an IDU execution from a map of request values.
 */
package com.ralvalor.drs.service;

import java.util.Map;

public interface BusinessRequestService {

    public QueryResult query(Map<String,Object> request);

    public IDUResult exeIDU(Map<String,Object> request);

}
