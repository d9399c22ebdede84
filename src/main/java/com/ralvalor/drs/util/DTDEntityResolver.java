/*
 * Makes a SAX parser read the same classpath resource for every external entity, whatever public
 * or system id is requested.
 */
package com.ralvalor.drs.util;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 将外部实体解析为类路径下的本地 DTD 文件
 */
 public class DTDEntityResolver implements EntityResolver {
	
     private String dtdFile;
     
     public DTDEntityResolver(String dtdFile) {
		 this.dtdFile = dtdFile;
	 }
     
	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException {
		
	 // The resource is located through this class's class loader, using the name given to the
	 // constructor.
	 InputSource is =new InputSource(this.getClass().getClassLoader().getResourceAsStream(dtdFile));
	 // Both ids are copied from the request onto the returned source, so they match what the
	 // parser asked for.
	 is.setPublicId(publicId);
	 is.setSystemId(systemId);
	 return is;
	}
}
