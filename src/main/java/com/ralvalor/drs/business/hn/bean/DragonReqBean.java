/*
 * Holds one outgoing request as a target URL, a header part and a nested JSON body part. The
 * header fields are copied by convertToHeaderMap into a caller-supplied map under "x-qqfw-" keys.
 * The body nests AppHeaderBean and AppBodyBean, whose ParametersBean carries the query (data
 * object, condition, requested items, sort and paging) and uses fastjson @JSONField annotations to
 * fix its JSON key names. Several fields start with defaults, so a bean built with no setter calls
 * already has a timeout, outbound unit code, device type, device IP and MAC, page size and page
 * number. setHeader must be called with a non-null HeaderBean before convertToHeaderMap, because
 * that method dereferences getHeader() on every line.
 */
package com.ralvalor.drs.business.hn.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralvalor.agreement.config.SystemConfig;

import java.util.List;
import java.util.Map;

/**
 * Plain holder with no logic besides convertToHeaderMap; header and body stay null until their
 * setters are called.
 */
public class DragonReqBean {
    /**
     * Only stored and returned here; convertToHeaderMap does not read it.
     */
    private String url;
    private HeaderBean header;
    private BodyBean body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Each field maps one-to-one to a "x-qqfw-" header in convertToHeaderMap, so adding a field
     * here also needs a matching put there to reach the request.
     */
    public static class HeaderBean {
        private String xqqfwsenderid; // 发送者标识
        private String xqqfwserviceid; // 服务号
        /**
         * Kept as a String because it is put into the header map unchanged; it stays "60" unless
         * setXqqfwtimeout replaces it.
         */
        private String xqqfwtimeout = "60"; // 服务超时时间限制（单位：秒）
        private String xqqfwqqsj; // 请求发送时间戳
        private String xqqfwqqrxm; // 请求人姓名
        private String xqqfwqqrgmsfzh; // 请求人国民身份证号
        private String xqqfwqqrjgdm; // 请求人机构代码
        private String xqqfwqqrjgmc; // 请求人机构名称
        private String xqqfwqqywxttxdm; // 业务系统通信代码
        private String xqqfwqqywxtdm; // 业务系统代码
        private String xqqfwqqywxtmc; // 业务系统名称
        private String xqqfwqqywxtwl = "010"; // 业务系统外联单位代码
        private String xqqfwzdsblx = "0"; // 终端设备类型 用户办公电脑（1）业务系统服务器（0）
        /**
         * Field initializers run on every new HeaderBean, so the IP and MAC are read from
         * SystemConfig when the bean is built, and an existing bean keeps what it read even if the
         * configuration changes later.
         */
        private String xqqfwzdsbip = SystemConfig.getInstance().getString("drs.local.ip"); // 终端设备物理IP
        private String xqqfwzdsbmac = SystemConfig.getInstance().getString("drs.local.mac"); // 终端设备物理MAC
        private String xqqfwzdsbjwd; // 终端设备物理经纬度 0000°00′00″/0000°00′00″(经度/纬度)
        private String xqqfwzdsbszddmc; // 终端设备所在地点名称 格式：国家-省-市-县-区域-位置

        public String getXqqfwsenderid() {
            return xqqfwsenderid;
        }

        public void setXqqfwsenderid(String xqqfwsenderid) {
            this.xqqfwsenderid = xqqfwsenderid;
        }

        public String getXqqfwserviceid() {
            return xqqfwserviceid;
        }

        public void setXqqfwserviceid(String xqqfwserviceid) {
            this.xqqfwserviceid = xqqfwserviceid;
        }

        public String getXqqfwtimeout() {
            return xqqfwtimeout;
        }

        public void setXqqfwtimeout(String xqqfwtimeout) {
            this.xqqfwtimeout = xqqfwtimeout;
        }

        public String getXqqfwqqsj() {
            return xqqfwqqsj;
        }

        public void setXqqfwqqsj(String xqqfwqqsj) {
            this.xqqfwqqsj = xqqfwqqsj;
        }

        public String getXqqfwqqrxm() {
            return xqqfwqqrxm;
        }

        public void setXqqfwqqrxm(String xqqfwqqrxm) {
            this.xqqfwqqrxm = xqqfwqqrxm;
        }

        public String getXqqfwqqrgmsfzh() {
            return xqqfwqqrgmsfzh;
        }

        public void setXqqfwqqrgmsfzh(String xqqfwqqrgmsfzh) {
            this.xqqfwqqrgmsfzh = xqqfwqqrgmsfzh;
        }

        public String getXqqfwqqrjgdm() {
            return xqqfwqqrjgdm;
        }

        public void setXqqfwqqrjgdm(String xqqfwqqrjgdm) {
            this.xqqfwqqrjgdm = xqqfwqqrjgdm;
        }

        public String getXqqfwqqrjgmc() {
            return xqqfwqqrjgmc;
        }

        public void setXqqfwqqrjgmc(String xqqfwqqrjgmc) {
            this.xqqfwqqrjgmc = xqqfwqqrjgmc;
        }

        public String getXqqfwqqywxttxdm() {
            return xqqfwqqywxttxdm;
        }

        public void setXqqfwqqywxttxdm(String xqqfwqqywxttxdm) {
            this.xqqfwqqywxttxdm = xqqfwqqywxttxdm;
        }

        public String getXqqfwqqywxtdm() {
            return xqqfwqqywxtdm;
        }

        public void setXqqfwqqywxtdm(String xqqfwqqywxtdm) {
            this.xqqfwqqywxtdm = xqqfwqqywxtdm;
        }

        public String getXqqfwqqywxtmc() {
            return xqqfwqqywxtmc;
        }

        public void setXqqfwqqywxtmc(String xqqfwqqywxtmc) {
            this.xqqfwqqywxtmc = xqqfwqqywxtmc;
        }

        public String getXqqfwqqywxtwl() {
            return xqqfwqqywxtwl;
        }

        public void setXqqfwqqywxtwl(String xqqfwqqywxtwl) {
            this.xqqfwqqywxtwl = xqqfwqqywxtwl;
        }

        public String getXqqfwzdsblx() {
            return xqqfwzdsblx;
        }

        public void setXqqfwzdsblx(String xqqfwzdsblx) {
            this.xqqfwzdsblx = xqqfwzdsblx;
        }

        public String getXqqfwzdsbip() {
            return xqqfwzdsbip;
        }

        public void setXqqfwzdsbip(String xqqfwzdsbip) {
            this.xqqfwzdsbip = xqqfwzdsbip;
        }

        public String getXqqfwzdsbmac() {
            return xqqfwzdsbmac;
        }

        public void setXqqfwzdsbmac(String xqqfwzdsbmac) {
            this.xqqfwzdsbmac = xqqfwzdsbmac;
        }

        public String getXqqfwzdsbjwd() {
            return xqqfwzdsbjwd;
        }

        public void setXqqfwzdsbjwd(String xqqfwzdsbjwd) {
            this.xqqfwzdsbjwd = xqqfwzdsbjwd;
        }

        public String getXqqfwzdsbszddmc() {
            return xqqfwzdsbszddmc;
        }

        public void setXqqfwzdsbszddmc(String xqqfwzdsbszddmc) {
            this.xqqfwzdsbszddmc = xqqfwzdsbszddmc;
        }
    }

    /**
     * Groups the application header and body; both start null and need their setters called before
     * use.
     */
    public static class BodyBean {
        private AppHeaderBean app_header;
        private AppBodyBean app_body;

        public AppHeaderBean getApp_header() {
            return app_header;
        }

        public void setApp_header(AppHeaderBean app_header) {
            this.app_header = app_header;
        }

        public AppBodyBean getApp_body() {
            return app_body;
        }

        public void setApp_body(AppBodyBean app_body) {
            this.app_body = app_body;
        }

        /**
         * Has no fields, so an instance carries no data and only fills the app_header slot.
         */
        public static class AppHeaderBean {

        }

        /**
         * method and parameters are independent; nothing here checks that either is set.
         */
        public static class AppBodyBean {
            private String method;
            private ParametersBean parameters;

            public String getMethod() {
                return method;
            }

            public void setMethod(String method) {
                this.method = method;
            }

            public ParametersBean getParameters() {
                return parameters;
            }

            public void setParameters(ParametersBean parameters) {
                this.parameters = parameters;
            }

            public static class ParametersBean {
                /**
                 * The name attribute pins each JSON key to this exact capitalised spelling;
                 * without it fastjson would derive the key from the getter, lowering its first
                 * letter (getSenderID would give "senderID").
                 */
                @JSONField(name = "SenderID")
                private String SenderID;
                @JSONField(name = "ServiceID")
                private String ServiceID;
                @JSONField(name = "DataObjectCode")
                private String DataObjectCode;
                @JSONField(name = "Condition")
                private String Condition;
                @JSONField(name = "InfoCodeMode")
                private String InfoCodeMode;
                /**
                 * Lists are stored by reference, so later changes by the caller to the passed list
                 * show up in this bean.
                 */
                @JSONField(name = "EndUser")
                private List<String> EndUser;
                @JSONField(name = "RequiredItems")
                private List<String> RequiredItems;
                /**
                 * Boxed Integers so they can be set to null; left alone a new bean asks for page 1
                 * with 10 rows.
                 */
                @JSONField(name = "RowsPerPage")
                private Integer RowsPerPage = 10;
                @JSONField(name = "PageNum")
                private Integer PageNum = 1;
                @JSONField(name = "SortItems")
                private List<String> SortItems;

                public List<String> getSortItems() {
                    return SortItems;
                }

                /**
                 * The field itself is capitalised, so the lower-case parameter needs no "this." to
                 * reach it.
                 */
                public void setSortItems(List<String> sortItems) {
                    SortItems = sortItems;
                }

                public Integer getRowsPerPage() {
                    return RowsPerPage;
                }

                public void setRowsPerPage(Integer rowsPerPage) {
                    RowsPerPage = rowsPerPage;
                }

                public Integer getPageNum() {
                    return PageNum;
                }

                public void setPageNum(Integer pageNum) {
                    PageNum = pageNum;
                }

                public String getSenderID() {
                    return SenderID;
                }

                public void setSenderID(String SenderID) {
                    this.SenderID = SenderID;
                }

                public String getServiceID() {
                    return ServiceID;
                }

                public void setServiceID(String ServiceID) {
                    this.ServiceID = ServiceID;
                }

                public String getDataObjectCode() {
                    return DataObjectCode;
                }

                public void setDataObjectCode(String DataObjectCode) {
                    this.DataObjectCode = DataObjectCode;
                }

                public String getCondition() {
                    return Condition;
                }

                public void setCondition(String Condition) {
                    this.Condition = Condition;
                }

                public String getInfoCodeMode() {
                    return InfoCodeMode;
                }

                public void setInfoCodeMode(String InfoCodeMode) {
                    this.InfoCodeMode = InfoCodeMode;
                }

                public List<String> getEndUser() {
                    return EndUser;
                }

                public void setEndUser(List<String> EndUser) {
                    this.EndUser = EndUser;
                }

                public List<String> getRequiredItems() {
                    return RequiredItems;
                }

                public void setRequiredItems(List<String> RequiredItems) {
                    this.RequiredItems = RequiredItems;
                }
            }
        }
    }

    /**
     * Writes 18 entries into the given map: one per HeaderBean field plus Content-Type. Existing
     * entries with the same key are overwritten, and unset fields are put as null values, so the
     * map must accept nulls. With only defaults set, the map gets x-qqfw-timeout=60,
     * x-qqfw-qqywxtwl=010 and x-qqfw-zdsblx=0, and the IP and MAC read from SystemConfig.
     */
    public void convertToHeaderMap(Map<String, String> headerMap) {
        headerMap.put("x-qqfw-senderid", this.getHeader().getXqqfwsenderid());
        headerMap.put("x-qqfw-serviceid", this.getHeader().getXqqfwserviceid());
        headerMap.put("x-qqfw-timeout", this.getHeader().getXqqfwtimeout());
        headerMap.put("x-qqfw-qqsj", this.getHeader().getXqqfwqqsj());
        headerMap.put("x-qqfw-qqrxm", this.getHeader().getXqqfwqqrxm());
        headerMap.put("x-qqfw-qqrgmsfzh", this.getHeader().getXqqfwqqrgmsfzh());
        headerMap.put("x-qqfw-qqrjgdm", this.getHeader().getXqqfwqqrjgdm());
        headerMap.put("x-qqfw-qqrjgmc", this.getHeader().getXqqfwqqrjgmc());
        headerMap.put("x-qqfw-qqywxttxdm", this.getHeader().getXqqfwqqywxttxdm());
        headerMap.put("x-qqfw-qqywxtdm", this.getHeader().getXqqfwqqywxtdm());
        headerMap.put("x-qqfw-qqywxtmc", this.getHeader().getXqqfwqqywxtmc());
        headerMap.put("x-qqfw-qqywxtwl", this.getHeader().getXqqfwqqywxtwl());
        headerMap.put("x-qqfw-zdsblx", this.getHeader().getXqqfwzdsblx());
        headerMap.put("x-qqfw-zdsbip", this.getHeader().getXqqfwzdsbip());
        headerMap.put("x-qqfw-zdsbmac", this.getHeader().getXqqfwzdsbmac());
        headerMap.put("x-qqfw-zdsbjwd", this.getHeader().getXqqfwzdsbjwd());
        headerMap.put("x-qqfw-zdsbszddmc", this.getHeader().getXqqfwzdsbszddmc());
        // Written last and always, so a Content-Type already in the map is replaced by the JSON
        // UTF-8 value.
        headerMap.put("Content-Type","application/json;charset=UTF-8");
    }

}
