/*
 * Declares the SOAP contract: one execute operation taking a Request part and returning a Response
 * part, with ObjectFactory listed for JAXB binding.
 */
package com.ralvalor.drs.wbs;

import com.ralvalor.drs.wbs.bean.ObjectFactory;
import com.ralvalor.drs.wbs.bean.Request;
import com.ralvalor.drs.wbs.bean.Response;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://service.drs.ralvalor.com/", name = "execute")
@XmlSeeAlso({ ObjectFactory.class })
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface Execute {

	@WebResult(name = "Response", targetNamespace = "", partName = "Response")
	@WebMethod
	public Response execute(
			@WebParam(partName = "Request", name = "Request", targetNamespace = "") Request request);

}
