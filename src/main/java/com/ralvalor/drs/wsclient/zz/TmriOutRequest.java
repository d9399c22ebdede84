package com.ralvalor.drs.wsclient.zz;

/**
 * Fields common to the request beans of the Zhengzhou traffic outside-access clients (缉查布控
 * wsclient.zz.jcbk, 交管六合一 wsclient.zz.jglhy): system category, interface serial number,
 * interface id and the XML document.
 */
public abstract class TmriOutRequest {
    private String xtlb;
    private String jkxlh;
    private String jkid;
    private String UTF8XmlDoc;

    public String getXtlb() {
        return xtlb;
    }

    public void setXtlb(String value) {
        this.xtlb = value;
    }

    public String getJkxlh() {
        return jkxlh;
    }

    public void setJkxlh(String value) {
        this.jkxlh = value;
    }

    public String getJkid() {
        return jkid;
    }

    public void setJkid(String value) {
        this.jkid = value;
    }

    public String getUTF8XmlDoc() {
        return UTF8XmlDoc;
    }

    public void setUTF8XmlDoc(String value) {
        this.UTF8XmlDoc = value;
    }
}
