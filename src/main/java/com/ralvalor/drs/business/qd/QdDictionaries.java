/*
 * Holds the string constants the statistics code matches against: dictionary kinds and codes, the
 * category words searched for in dictionary detail text, and flag values for yes/no and
 * check-result columns. XFCount builds its dictionary query from the kind and word constants and
 * filters its fire-safety counts by DATA_TYPE_YES and HEGE_NO.
 */
package com.ralvalor.drs.business.qd;

/**
 * 字典常量
 */
public class QdDictionaries {
	/****************************jzzdb***************************************
	 * 
	 * DW 分局编码 (kind='06' and  detail='分局')
	 * 
	 */
	
	/**
	 * 组织编码的kind
	 */
	public static final String DW_KIND = "06";
	
	/**
	 * Dictionary kind whose rows are searched for the 放火 and 爆炸 words to collect alarm codes.
	 */
	public static final String JQ_KIND = "ASJ_JQ_01";
	
	/**
	 * Case kind, added to the dictionary query condition in XFCount.
	 */
	public static final String AJ_KIND = "B_ASJ_XSAB";
	/**
	 * 组织名称 detail=分局
	 */
	public static final String DW_DETAIL_FENJU = "分局";
	/**
	 * 市局code=3702
	 */
	public static final String DW_CODE_SHIJU = "3702";
	/**
	 * 抢劫
	 */
	public static final String JQ_QIANGJIE = "抢劫";
	/**
	 * 抢夺
	 */
	public static final String JQ_QIANGDUO = "抢夺";
	/**
	 * 盗窃
	 */
	public static final String JQ_DAOQIE = "盗窃";
	/**
	 * 扒窃
	 */
	public static final String JQ_PAQIE = "扒窃";
	/**
	 * 放火
	 */
	public static final String JQ_FANGHUO = "放火";
	/**
	 * 爆炸
	 */
	public static final String JQ_BAOZHA = "爆炸";
	
	/**
	 * 杀人
	 */
	public static final String AJ_SHAREN = "杀人";
	/**
	 * 故意伤害
	 */
	public static final String AJ_GUYISHANGHAI = "故意伤害";
	/**
	 * 强奸
	 */
	public static final String AJ_QIANGJIAN = "强奸";
	/**
	 * 绑架
	 */
	public static final String AJ_BANGJIA = "绑架";
	/**
	 * 诈骗
	 */
	public static final String AJ_ZHAPIAN = "诈骗";
	
	/**
	 * Y restricts the fire-safety site counts to rows whose SFJXCS equals this value.
	 */
	public static final String DATA_TYPE_YES = "Y";
	public static final String DATA_TYPE_NO = "N";
	/**
	 * 合格否
	 */
	//合格
	public static final String HEGE_YES = "0";
	//不合格
	public static final String HEGE_NO = "1";
}
