/*
 * Empty serializable base with no fields; its constructor only calls Object's.
 */
package com.ralvalor.drs.bean.res;

import java.io.Serializable;

public class ResDataBase implements Serializable{

	private static final long serialVersionUID = 1L;

	public ResDataBase() {
		super();
	}
	
	
	
	
	
}
