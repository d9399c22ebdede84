/*
 * Calls a SOAP operation by RPC through Axis2 without generated stubs. Each call builds a fresh
 * client, points it at the given endpoint, forms the operation QName from the namespace and method
 * name, sends the arguments as they are and reads a single reply as a String. Faults are logged
 * rather than thrown, so a caller gets null both for a failed call and for an empty reply.
 */
package com.ralvalor.drs.wsclient.jl;

import com.ralvalor.drs.util.ServiceException;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 平台WEBSERVICE调用接口------------------手动WEBSERVICE方式
 */
public class JLQueryClientUtil {
    private static final Logger log = LoggerFactory.getLogger(JLQueryClientUtil.class);
    
    public static String commonInvokeQuality(String webServiceUrl,String targetNamespace,String methodName,Object[] parameter,int timeout) throws ServiceException{
        String result = null;
        RPCServiceClient serviceClient = null;
        try {
            serviceClient = new RPCServiceClient();
            Options options = serviceClient.getOptions();
            EndpointReference targetEPR=new EndpointReference(webServiceUrl);
            options.setTo(targetEPR);
            // The timeout is in milliseconds, so 30000 lets the blocking call wait up to thirty
            // seconds before it ends in an AxisFault.
            options.setTimeOutInMilliSeconds(timeout);
            
            Object[] opAddEntryArgs = parameter;
            Class[] classes = new Class[]{String.class};
            QName opAddEntry = new QName(targetNamespace, methodName);
            // Only the first return value is read, converted to the String that classes declares.
            Object returnObj = serviceClient.invokeBlocking(opAddEntry, opAddEntryArgs, classes)[0];
            if(returnObj!=null){
                result = (String)returnObj;
            }
            
        }catch (AxisFault e) {
            //打印日志而不抛异常
            log.error(e.getMessage(),e);
        } finally {
            // This runs after both success and fault. The transport is released before the client
            // itself, and an error here is only logged, so it never replaces the result.
            if (serviceClient != null) {
                try {
                    serviceClient.cleanupTransport();
                    serviceClient.cleanup();
                } catch (AxisFault e) {
                    log.error(e.getMessage(),e);
                }
            }
        }
        
        return result;
    }

}
