/*
 * Target type into which sendReq parses the JSON reply. Only app_body is read: its PageQueryReturn
 * rows are a status row, then column names, then data, which assembleResult turns into maps.
 */
package com.ralvalor.drs.business.hn.dragon;

import java.util.List;

/**
 * 【服务层】请求返回数据
 */
public class DragonResBean {
    private App_headerEntity app_header;
    private App_bodyEntity app_body;

    public void setApp_body(App_bodyEntity app_body) {
        this.app_body = app_body;
    }

    public void setApp_header(App_headerEntity app_header) {
        this.app_header = app_header;
    }

    public App_bodyEntity getApp_body() {
        return app_body;
    }

    public App_headerEntity getApp_header() {
        return app_header;
    }

    /**
     * Has no fields, so any header content in the reply is dropped when parsed.
     */
    public static class App_headerEntity{


    }

    public static class App_bodyEntity{
        private List<List<String>> PageQueryReturn;
        public void setPageQueryReturn(List<List<String>> PageQueryReturn) {
            this.PageQueryReturn = PageQueryReturn;
        }
        public List<List<String>> getPageQueryReturn() {
            return PageQueryReturn;
        }
    }
}
