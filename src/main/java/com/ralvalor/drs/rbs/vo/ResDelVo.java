/*
 * Mutable bean that carries one resource ID string through its getter and setter.
 */
package com.ralvalor.drs.rbs.vo;

public class ResDelVo {
	
	// 资源ID
    private String dsId;

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}
	
    
}
