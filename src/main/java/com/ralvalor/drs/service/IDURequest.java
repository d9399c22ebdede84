/*
 * Holds an insert/update/delete request (version, user, transaction type and a list of tables
 * whose rows carry columns) and renders it as XML in two layouts. getIduXml returns a preset
 * string if one was set. Otherwise it builds a flat fragment with one table element per table,
 * followed by the transactionType, userId and version elements, with no enclosing root. toString
 * builds a rooted UTF-8 document instead, where each column becomes an element named after the
 * column.
 */
package com.ralvalor.drs.service;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.DataOperateType;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class IDURequest {
	private String version = "20140501";
	private String userId;
	private int transactionType = 1;
	private ArrayList<IfaceTable> table = new ArrayList<IfaceTable>();
	private String iduXml;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
	public ArrayList<IfaceTable> getTable() {
		return table;
	}
	public void setTable(ArrayList<IfaceTable> table) {
		this.table = table;
	}
	public String  getIduXml(){
		// A non-blank value set through setIduXml wins. The built string is never stored back, so
		// each call without one rebuilds it.
		if(StringUtils.isNotBlank(iduXml)) return iduXml;
		String tableStr = "<table><mainTable></mainTable><name></name></table>";
		String str = "<root><transactionType></transactionType><userId></userId><version></version></root>";
		Document document = XmlHelper.getDoc(str);
		document.selectSingleNode("root/version").setText(this.version);
		document.selectSingleNode("root/userId").setText(HelpFunction.isEmpty(this.userId) ? "":this.userId);
		document.selectSingleNode("root/transactionType").setText(String.valueOf(this.transactionType));
		StringBuffer s = new StringBuffer("");
		// Each table is built as its own document, so each appended piece starts with its own XML
		// declaration; mainTable is written as true or false.
		for(IfaceTable it : this.table){
			Document d = XmlHelper.getDoc(tableStr);
			 d.selectSingleNode("table/mainTable").setText(String.valueOf(it.isMainTable()));
			 d.selectSingleNode("table/name").setText(it.getName());
			 for(IfaceRow ir : it.getRow()){
				 Element e = d.getRootElement().addElement("row");
				 e.addElement("type").setText(String.valueOf(ir.getType()));
				 if(ir.getSrcCondition()!=null){
					 e.addElement("srcCondition").setText(ir.getSrcCondition());
				 }
				 if(ir.getColumn() != null){
					 for(IfaceColumn ic : ir.getColumn()){
						 // Columns with a null name or a null value are dropped rather than
						 // written empty.
						 if(ic.getName() == null || ic.getValue() == null) continue;
						 Element ee = e.addElement("column");
						 ee.addElement("name").setText(ic.getName()==null ? "" : ic.getName());
						 ee.addElement("value").setText(ic.getValue()==null ? "" : ic.getValue());
					 }
				 }
			 }
			 s.append(d.asXML());
		}
		// The header fields come from the root document with the root tags cut out, so they end up
		// as siblings after the last table.
		s.append(document.asXML().replaceAll("<root>", "").replaceAll("</root>", ""));
		// The first 38 characters of the joined text are cut off. The regex then removes every
		// remaining XML 1.0 declaration, whatever its encoding.
		String str1 = s.toString().substring(38);
		String head="<\\?xml\\s+version=\"1.0\"\\s+encoding=\"(.*?)\"\\?>";
		str1 = str1.replaceAll(head, "");
		return str1;
	}

	public void setIduXml(String iduXml) {
		this.iduXml = iduXml;
	}
	
	public String toString(){
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Element root = doc.addElement("Root");
		 root.addElement("Version").setText(this.version);
		 root.addElement("TransactionType").setText(String.valueOf(this.transactionType));
		 Element tabs = root.addElement("Tables");
		 for(IfaceTable it : this.table){
			 Element tab = tabs.addElement("Table");
			 tab.addElement("Name").setText(it.getName());
			 // Unlike getIduXml, the main-table flag here is 1 or 0, and userId is not written.
			 tab.addElement("IsMain").setText(it.isMainTable()?"1":"0");
			 for(IfaceRow ir : it.getRow()){
				 Element row = tab.addElement("Row");
				 row.addElement("Operate").setText(String.valueOf(ir.getType()));
				 Element data = row.addElement("Data");
				 if(ir.getColumn() != null){
					 for(IfaceColumn col : ir.getColumn()){
						 if(col.getName() == null || col.getValue() == null) continue;
						 data.addElement(col.getName()).setText(col.getValue()==null ? "" : col.getValue());
					 }
				 }
				 // A Condition element is added only for update and delete rows that have a source
				 // condition, so insert rows never get one.
				 if((ir.getType() == DataOperateType.update || ir.getType() == DataOperateType.delete)
						 && ir.getSrcCondition()!=null){
					 row.addElement("Condition").setText(ir.getSrcCondition());
				 }
				 
			 }
		 }
		 return doc.asXML();
	}
}
