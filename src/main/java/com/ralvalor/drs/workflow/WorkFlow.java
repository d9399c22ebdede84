/*
 * Contract that each workflow step implements to act on a shared worksheet.
 */
package com.ralvalor.drs.workflow;

import com.ralvalor.drs.util.ServiceException;

public interface WorkFlow {

    public void process(WorkSheet workSheet) throws ServiceException;
}
