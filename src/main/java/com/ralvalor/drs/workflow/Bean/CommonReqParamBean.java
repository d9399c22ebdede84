/*
 * Carries eleven text fields of a common request header and can turn an object's declared fields
 * into an ordered map of field name to text. Values come in through the positional constructor,
 * the plain setters, or the nested Builder, whose build() passes its own eleven fields to that
 * constructor in the same order. convertToMap works by reflection on the runtime class, so what it
 * returns depends on which class the instance actually is, not on the fields listed here.
 */
package com.ralvalor.drs.workflow.Bean;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonReqParamBean {

    private String jkxlh;       //接口序列号
    private String jkid;        //接口ID
    private String fwsj;        //服务时间
    private String version;     //版本
    private String md5jyw;      //MD5加验位
    private String yhbz;        //用户标志
    private String yhxm;        //用户姓名
    private String dwmc;        //单位名称
    private String dwjgdm;      //单位机构代码
    private String zdbs;        //终端标识
    private String params;      //接口参数

    /**
     * Arguments are positional and all of type String, so a swapped pair still compiles;
     * Builder.build() relies on this exact order, and any argument may be null.
     */
    public CommonReqParamBean(String jkxlh, String jkid, String fwsj, String version, String md5jyw,
                           String yhbz, String yhxm, String dwmc, String dwjgdm, String zdbs, String params) {
        this.jkxlh = jkxlh;
        this.jkid = jkid;
        this.fwsj = fwsj;
        this.version = version;
        this.md5jyw = md5jyw;
        this.yhbz = yhbz;
        this.yhxm = yhxm;
        this.dwmc = dwmc;
        this.dwjgdm = dwjgdm;
        this.zdbs = zdbs;
        this.params = params;
    }

    /**
     * Builds the map from getClass().getDeclaredFields(), which lists only fields declared on the
     * runtime class itself: on a plain CommonReqParamBean the keys are these eleven names, while
     * on a subclass instance only the subclass's own fields appear. Static fields declared on that
     * class would be included as well.
     */
    public Map<String, String> convertToMap() {
        Map<String, String> map = new LinkedHashMap<>();
        Class c = getClass();
        //默认convertToMap()被CommonReqParamBean类的子类调用，只获取子类中的字段，父类中的字段无需获取
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            // The fields are private, so access checks are switched off first; if get still throws
            // IllegalAccessException, the empty catch leaves that field out of the map and the
            // loop goes on.
            field.setAccessible(true);
            // String.valueOf turns a null field into the text "null", so an unset jkid yields the
            // entry jkid=null rather than a missing key; the LinkedHashMap keeps entries in the
            // order getDeclaredFields returned them.
            try {
                //获取字段名称和字段值
                //如果仅获取指定字段，可以在此进行判断筛选
                map.put(field.getName(), String.valueOf(field.get(this)));
            } catch (IllegalAccessException e){

            }
        }
        return map;
    }


    public String getJkxlh() {
        return jkxlh;
    }

    public void setJkxlh(String jkxlh) {
        this.jkxlh = jkxlh;
    }

    public String getJkid() {
        return jkid;
    }

    public void setJkid(String jkid) {
        this.jkid = jkid;
    }

    public String getFwsj() {
        return fwsj;
    }

    public void setFwsj(String fwsj) {
        this.fwsj = fwsj;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5jyw() {
        return md5jyw;
    }

    public void setMd5jyw(String md5jyw) {
        this.md5jyw = md5jyw;
    }

    public String getYhbz() {
        return yhbz;
    }

    public void setYhbz(String yhbz) {
        this.yhbz = yhbz;
    }

    public String getYhxm() {
        return yhxm;
    }

    public void setYhxm(String yhxm) {
        this.yhxm = yhxm;
    }

    public String getDwmc() {
        return dwmc;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getDwjgdm() {
        return dwjgdm;
    }

    public void setDwjgdm(String dwjgdm) {
        this.dwjgdm = dwjgdm;
    }

    public String getZdbs() {
        return zdbs;
    }

    public void setZdbs(String zdbs) {
        this.zdbs = zdbs;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Collects the same eleven values step by step; every field starts null and stays null unless
     * its setter is called.
     */
    public static class Builder {
        private String jkxlh;       //接口序列号
        private String jkid;        //接口ID
        private String fwsj;        //服务时间
        private String version;     //版本
        private String md5jyw;      //MD5加验位
        private String yhbz;        //用户标志
        private String yhxm;        //用户姓名
        private String dwmc;        //单位名称
        private String dwjgdm;      //单位机构代码
        private String zdbs;        //终端标识
        private String params;      //接口参数

        /**
         * Each setter stores the value and returns this builder so calls can be chained; calling
         * the same setter twice keeps the last value.
         */
        public Builder setJkxlh(String jkxlh) {
            this.jkxlh = jkxlh;
            return this;
        }

        public Builder setJkid(String jkid) {
            this.jkid = jkid;
            return this;
        }

        public Builder setFwsj(String fwsj) {
            this.fwsj = fwsj;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setMd5jyw(String md5jyw) {
            this.md5jyw = md5jyw;
            return this;
        }

        public Builder setYhbz(String yhbz) {
            this.yhbz = yhbz;
            return this;
        }

        public Builder setYhxm(String yhxm) {
            this.yhxm = yhxm;
            return this;
        }

        public Builder setDwmc(String dwmc) {
            this.dwmc = dwmc;
            return this;
        }

        public Builder setDwjgdm(String dwjgdm) {
            this.dwjgdm = dwjgdm;
            return this;
        }

        public Builder setZdbs(String zdbs) {
            this.zdbs = zdbs;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        /**
         * Creates a new bean from the builder's current values on each call, so one builder can
         * produce several beans, and later setter calls do not change beans already built.
         */
        public CommonReqParamBean build() {
            return new CommonReqParamBean(jkxlh, jkid, fwsj, version, md5jyw, yhbz, yhxm, dwmc, dwjgdm, zdbs, params);
        }
    }
}
