/*
 * Generates message ids and turns query result rows into typed objects by reflection. Each row's
 * field/value pairs are applied through the matching JavaBeans setter on a new instance of the
 * target class.
 */
package com.ralvalor.drs.ppc.common;

import com.ralvalor.drs.ppc.bean.FieldValuesBean;
import com.ralvalor.drs.ppc.bean.res.ResQueryDataBean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PPcUtil {

    /**
     * 获取消息标志内容
     */
    public static String getMessageId(){
        // A random UUID with its hyphens removed, which gives 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-","");
    }

    public static <T> List<T> covertToPPcEntity(List<ResQueryDataBean.DataListBean> dataList, Class<T> c) {
        List<T> list = new ArrayList<T>();
        //先get出所有的字段以及字段所对应的值
        for (ResQueryDataBean.DataListBean dataListBean : dataList) {
            T obj = null;
            try {
                obj = c.newInstance();
            } catch (Exception e) {}

            List<FieldValuesBean> fieldValuesBeanList = dataListBean.getFieldValues();
            // Rows with a null or empty field list add nothing, so the result can be shorter than
            // dataList.
            if(fieldValuesBeanList != null && fieldValuesBeanList.size() > 0){
                for (FieldValuesBean fieldValuesBean : fieldValuesBeanList) {
                    Method setMethod = null;
                    PropertyDescriptor pd = null;
                    try {
                        // 获得属性描述PropertyDescriptor
                        pd = new PropertyDescriptor(fieldValuesBean.getField(), c);
                        setMethod = pd.getWriteMethod();
                        setMethod.invoke(obj, fieldValuesBean.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list.add(obj);
            }
        }
        return list;
    }
}
