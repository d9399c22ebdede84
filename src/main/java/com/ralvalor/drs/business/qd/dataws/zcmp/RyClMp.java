package com.ralvalor.drs.business.qd.dataws.zcmp;

/**
 * Nothing else of the dataws.zcmp package is in the sources. The only use of the class in the project
 * is as the logger category of hnzx.MjgzrzOperate (LoggerFactory.getLogger(RyClMp.class)), so it
 * has no members: it only names that category.
 */
public final class RyClMp {

	private RyClMp() {
	}
}
