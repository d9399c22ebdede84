/*
 * Part of the stand-in for the Hangtian Jinsui (航天金穗) population query web service that
 * business.htjs.HtjsRkxx calls: the server side port type (IGmjbxxCxServicePortType, namespace
 * http://service.external.htjs.com), whose WSDL the client reads from the service's ?wsdl address.
 */
package stubs.prov;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * document/literal wrapped, XFire style: {@code cxGmjbxx(in0..in3)} answered by {@code cxGmjbxxResponse(out)}, all
 * elements qualified.
 */
@WebService(name = "IGmjbxxCxServicePortType", targetNamespace = HtjsPersonPort.NS)
public interface HtjsPersonPort {

    String NS = "http://service.external.htjs.com";

    /**
     * 按公民身份号码查询公民基本信息
     * @return JSON {@code {tag:1|0,error_msg,jbxx_data:[{…}]}}
     */
    @WebMethod
    @WebResult(name = "out", targetNamespace = NS)
    @RequestWrapper(localName = "cxGmjbxx", targetNamespace = NS)
    @ResponseWrapper(localName = "cxGmjbxxResponse", targetNamespace = NS)
    String cxGmjbxx(@WebParam(name = "in0", targetNamespace = NS) String ssgajg, @WebParam(name = "in1", targetNamespace = NS) String gmsfhm,
            @WebParam(name = "in2", targetNamespace = NS) String userName, @WebParam(name = "in3", targetNamespace = NS) String password);
}
