/*
 * Resolves JavaBean accessor methods by field name through reflection and uses the getters to
 * flatten an object's fields into HTTP name/value pairs. getNameValuePairFromBean walks the
 * class's declared fields and calls getGetMethod for each, so every declared field needs a
 * matching public getter.
 */
package com.ralvalor.drs.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectUtil {
	private static final Logger log = LoggerFactory.getLogger(ReflectUtil.class);

	/**
	 * Only the first character is upper-cased, so "userName" looks up getUserName(); getMethod
	 * also finds inherited public methods. An empty fieldName throws from substring before the
	 * try, while a missing getter is logged and gives null.
	 */
	public static Method getGetMethod(Class c, String fieldName){
		StringBuffer sb = new StringBuffer();
		sb.append("get");
		sb.append(fieldName.substring(0,1).toUpperCase());
		sb.append(fieldName.substring(1));
		try {
			return c.getMethod(sb.toString());
		} catch (Exception e) {
			log.error("reflect get getMethod by "+fieldName+" error : "+e.getMessage());
			return null;
		}
	}
	
	/**
	 * The parameter type comes from getDeclaredField on c, so the field must be declared in c
	 * itself and not in a superclass; otherwise the lookup fails, is logged, and null is returned.
	 */
	public static Method getSetMethod(Class c, String fieldName){
		StringBuffer sb = new StringBuffer();
		sb.append("set");
		sb.append(fieldName.substring(0,1).toUpperCase());
		sb.append(fieldName.substring(1));
		try {
			return c.getMethod(sb.toString(),c.getDeclaredField(fieldName).getType());
		} catch (Exception e) {
			log.error("reflect get setMethod by "+fieldName+" error : "+e.getMessage());
			return null;
		}
	}	
	
	/**
	   *  把一个类中的相应属性值（按字段名取）转换为NameValuePair列表
	   */
   public static List<NameValuePair> getNameValuePairFromBean(Object obj,Class clazz) throws Exception{
	   List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
	   // getDeclaredFields includes static and private fields but not inherited ones; a field with
	   // no getter makes invoke fail on null and aborts the whole list.
	   Field[] fields = clazz.getDeclaredFields();
	   String fieldName = "";
	   try{
		   for(Field field : fields){
			   fieldName = field.getName();
			   Method method = ReflectUtil.getGetMethod(clazz, fieldName);
			   Object valueObj = method.invoke(obj);
			   // Comparing the type text matches java.util.Date exactly; a subclass prints its own
			   // class name and takes the String.valueOf branch.
			   String type = field.getGenericType().toString();
			   String fieldValue = "";
			   // Non-null dates are sent as epoch milliseconds. Other values go through String.valueOf, so
			   // null becomes "null".
			   if(type.equals("class java.util.Date") && valueObj != null){
				   //特殊说明：该处要求要转换成一个Long型数值
				   fieldValue = String.valueOf(((Date)valueObj).getTime());
			   }else{
				   fieldValue = String.valueOf(valueObj);
			   }
			   nvpList.add(new BasicNameValuePair(fieldName, fieldValue));
		   }
	   }catch (Exception e) {
		   ReflectUtil.log.error("Error in Bean(fieldName="+fieldName+") 2 ValuePair: "+e.getMessage());
		   throw new Exception("封装对端机调用参数错误");
	   }
		return nvpList;
   }
	
}
