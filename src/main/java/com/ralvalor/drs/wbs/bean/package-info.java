/**
 * Gives this package's JAXB-bound types and elements the service namespace.
 */
@XmlSchema(namespace = "http://service.drs.ralvalor.com/")
package com.ralvalor.drs.wbs.bean;

import javax.xml.bind.annotation.XmlSchema;
