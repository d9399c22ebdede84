/*
 * Implements WorkFlow with an empty process method, so running it leaves the WorkSheet unchanged
 * and throws nothing.
 */
package com.ralvalor.drs.workflow.business;

import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

@Deprecated
public class FtpAdapter implements WorkFlow {

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
    }
}
