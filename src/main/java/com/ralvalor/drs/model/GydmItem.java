/*
 * Bean for one entry of a local code dictionary, identified by its dictionary id and code value;
 * the name and the two notes are data only.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**本地字典（公用代码）项（T_GYDM_ITEM），主键为字典ID+代码值 */
public class GydmItem implements Serializable {

	private static final long serialVersionUID = 1747906497036651012L;

	private String id;//所属字典ID（GydmTable.id）
	private String itemValue;//代码值
	private String itemName;//代码名称
	private String explain_1;//说明1
	private String explain_2;//说明2
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getItemValue() {
		return itemValue;
	}
	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getExplain_1() {
		return explain_1;
	}
	public void setExplain_1(String explain_1) {
		this.explain_1 = explain_1;
	}
	public String getExplain_2() {
		return explain_2;
	}
	public void setExplain_2(String explain_2) {
		this.explain_2 = explain_2;
	}
	
	/**
	 * 复合主键（字典ID、代码值）要求按这两个值判等。
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GydmItem)) {
			return false;
		}
		GydmItem other = (GydmItem) obj;
		// Item name and notes are ignored, so two items with the same dictionary id and code value
		// are equal even if their names differ; a null part equals only null.
		return (id == null ? other.id == null : id.equals(other.id))
				&& (itemValue == null ? other.itemValue == null : itemValue.equals(other.itemValue));
	}
	
	@Override
	public int hashCode() {
		// Combines the same two fields as equals, counting null as 0, so an item with both null
		// hashes to 0. Do not change id or itemValue while the item is in a hash-based set or map
		// key, or it can no longer be found.
		int h = id == null ? 0 : id.hashCode();
		return 31 * h + (itemValue == null ? 0 : itemValue.hashCode());
	}
	
}
