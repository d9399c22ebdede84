/*
 * Singleton ErrorDescLoader bound to Const.JLBDCX_ERR_DESC_FILE; getInstance creates and loads it
 * once under the class lock.
 */
package com.ralvalor.drs.util;

public class JLBDCXErrorDesc extends ErrorDescLoader {

    private static JLBDCXErrorDesc errorDesc = null;
    
    /**
     * Private, so getInstance is the only way to obtain it.
     */
    private JLBDCXErrorDesc() {
        super(Const.JLBDCX_ERR_DESC_FILE);
    }

    /**
     * 获取巨龙接口 错误代码及描述信息单例
     * 
     * @return JLBDCXErrorDesc
     */
    public static synchronized JLBDCXErrorDesc getInstance() {
        if (errorDesc == null) {
            errorDesc = new JLBDCXErrorDesc();
        }
        
        return errorDesc;
    }
}
