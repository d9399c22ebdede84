package com.ralvalor.drs.util.hn;

public class ROperate {
	public String getNetValue(){
		// Strips one pair of enclosing single quotes after trimming, so " 'abc' " gives "abc". The
		// trimmed value must be non-empty.
		if(this.value.trim().substring(0, 1).compareTo("'")==0 && value.trim().substring(value.trim().length()-1, value.trim().length()).compareTo("'")==0){
			return this.value.trim().substring(1,value.trim().length()-1);
		}else return this.value.trim();
	}
	/** 操作符 **/
	public String operater="";
	/** 逻辑描述符 **/
	public String lb="";
	/** 变量 **/
	public String var="";
	/** 值 **/
	public String value="";
	
	public String lef_ = "";//左括号
	public String right_ = "";//右括号
	
	public void setValue(String str){
		this.value = str.trim();
		// Strips every trailing ')', so "5)" gives "5" with right_ ")". right_ is only
		// appended to and never reset.
		while(this.value.endsWith(")")){// 去掉末尾的右括号
			this.right_+=")";
			this.value = this.value.substring(0,this.value.length()-1);
		}
	}
	public String getValue(){		
		if(this.operater.compareToIgnoreCase("in")==0){
			// Rewrites the field itself, so "1,2" becomes "(1,2)" for later reads too.
			if(this.value.indexOf("(")==-1){
				this.value = "("+this.value+")";
			}
		}
		return this.value;
	}
	public void setVar(String str){
		this.var = str.trim();
		// "((name" gives var "name" and lef_ "((".
		while(this.var.indexOf("(")==0){// 去掉开头的左括号
			this.lef_+="(";
			this.var = this.var.substring(1);
		}
	}
	public String getVar(){
		return this.var;
	}
}
