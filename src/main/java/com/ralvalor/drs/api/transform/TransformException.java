/*
 * Checked exception carrying only a message, declared by Transformer.transform for failed
 * conversions.
 */
package com.ralvalor.drs.api.transform;

/** 
 * @Description:转换异常
 */
public class TransformException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	/** 
	* @param msg
	*/
	public TransformException(String msg){
		super(msg);
	}
}
