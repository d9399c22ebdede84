/*
 * Sends a SOAP POST to the traffic service and returns the text found two levels inside the
 * reply's Body. executeHttpRequest builds the envelope from the sheet's translated where SQL and
 * posts it through ServiceUtil with the configured timeout. It shuts the connection manager down
 * and then unwraps the reply. The namespace and its prefix come from the WSDL address, and the
 * query conditions travel as an inner XML document inside a CDATA section. An unparseable reply
 * comes back as a string beginning "-1".
 */
package com.ralvalor.drs.wsclient.sl;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.ServiceUtil;
import com.ralvalor.drs.workflow.WorkSheet;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficClient {
    private static final Logger log= LoggerFactory.getLogger(TrafficClient.class);
    private String wsdlAddress="";
    private int timeOut=0;
    private String jkid="";

    public TrafficClient(String wsdlAddress,int timeOut,String jkid){
        this.wsdlAddress=wsdlAddress;
        this.timeOut=timeOut;
        this.jkid=jkid;
    }

    public String executeHttpRequest(WorkSheet sheet) throws Exception
    {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = ServiceUtil.packParams(this.timeOut);
        String requstSoap = buildRequestData(sheet);
        log.debug("soap请求: "+ requstSoap);
        HttpPost post = ServiceUtil.packPost(this.wsdlAddress, requstSoap, params);
        String retStr;
        try {
            retStr = ServiceUtil.execute(client, post);
        } finally {
            // Shutting down in finally releases connections whether execute returns or throws;
            // each call builds its own HttpClient, so nothing is reused.
            client.getConnectionManager().shutdown();
        }
        log.debug("soap返回: " + retStr);
        post = null;
        client = null;
        return analyzeResultXml(retStr);
    }

    /**
     * 调用接口的xml组装
     */
    private String buildRequestData(WorkSheet sheet){
        // The same prefix is used both in the xmlns declaration and on every element getQueryXml
        // writes, so the two must stay in step.
        String nameSpace= ServiceUtil.getNamespace(wsdlAddress);
        String nsPrifix= ServiceUtil.getNamespacePrefix(nameSpace);
        StringBuilder xml=new StringBuilder();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>");
        xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"");
        xml.append(" xmlns:");
        xml.append(nsPrifix);
        xml.append("=\"");
        xml.append(nameSpace);
        xml.append("\">");
        xml.append("<soapenv:Header/>");
        xml.append("<soapenv:Body>");
        xml.append(getQueryXml(sheet.getTranslateWhereSql(), nsPrifix));
        xml.append("</soapenv:Body>");
        xml.append("</soapenv:Envelope>");
        return xml.toString();
    }
    private String getQueryXml(String whereSql,String nsPrifix){
        StringBuilder soapBody=new StringBuilder();
        soapBody.append("<").append(nsPrifix).append(":queryObjectOut>");
        soapBody.append("<").append(nsPrifix).append(":jkid>");
        soapBody.append(jkid);
        soapBody.append("</").append(nsPrifix).append(":jkid>");

        soapBody.append("<").append(nsPrifix).append(":queryXmlDoc>");
        // CDATA keeps the inner document's markup from being parsed as part of the SOAP envelope;
        // that inner document declares GBK even though the envelope declares UTF-8.
        soapBody.append("<![CDATA[<?xml version=\"1.0\" encoding=\"GBK\"?><root><QueryCondition>");

        String[] conditions;
        // Conditions are split on "and" set off by whitespace, then every space is removed and each part is split on
        // its first "=". For example, "name = 'a b' and id = 3" becomes <name>ab</name><id>3</id>. Left
        // sides become element names unescaped.
        conditions=whereSql.split("\\s+and\\s+");
        String[] condKV=new String[2];
        for(String condition : conditions){
            condition=condition.replace(" ","");
            // A limit of 2 keeps later '=' signs in the value, so "a=b=c" yields "a" and "b=c"; a
            // condition with no '=' makes condKV[1] throw ArrayIndexOutOfBoundsException.
            condKV=condition.split("=", 2);
            soapBody.append("<").append(condKV[0]).append(">");
            // Single quotes wrapping the value are stripped before escaping, so 'abc' becomes abc,
            // while an unquoted value is escaped as it stands.
            soapBody.append(escapeXml(condKV[1].startsWith("'") && condKV[1].endsWith("'")?
                            condKV[1].substring(1,condKV[1].length()-1):condKV[1]));
            soapBody.append("</").append(condKV[0]).append(">");
        }
        soapBody.append("</QueryCondition></root>]]>");
        soapBody.append("</").append(nsPrifix).append(":queryXmlDoc>");
        soapBody.append("</").append(nsPrifix).append(":queryObjectOut>");
        return soapBody.toString();
    }

    /**
     * Escapes the five predefined XML characters, so a&b becomes a&amp;b; inside CDATA these
     * entities stay literal until the inner document itself is parsed.
     */
    private static String escapeXml(String value){
        StringBuilder sb=new StringBuilder(value.length());
        for(int i=0;i<value.length();i++){
            char c=value.charAt(i);
            switch(c){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 交管接口返回的xml解析
     */
    private static String analyzeResultXml(String retStr){
        Document doc=XmlHelper.getDoc(retStr);
        if(doc==null){
            return "-1接口返回XML错误";
        }
        Element ele=doc.getRootElement();
        // A reply missing Body or either nested first child throws here instead of returning "-1";
        // process catches that and turns the exception message into an error result.
        ele=ele.element("Body");
        ele=(Element)ele.elements().get(0);
        ele=(Element)ele.elements().get(0);
        return ele.getText();
    }
}
