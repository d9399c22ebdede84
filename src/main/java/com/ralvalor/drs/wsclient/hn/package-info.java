/**
 * All elements in this package are qualified with the RecoService namespace (the service's WSDL has
 * elementFormDefault="qualified"; the operations' @WebParam and @RequestWrapper name the same namespace).
 */
@XmlSchema(namespace = "http://tempuri.org/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
