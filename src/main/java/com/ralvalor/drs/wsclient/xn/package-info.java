/**
 * Qualifies every element in this package with the service namespace.
 */
@XmlSchema(namespace = "http://service.xfire.asideal.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralvalor.drs.wsclient.xn;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
