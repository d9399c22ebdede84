/*
 * Checks whether a check-in point lies within 2000 m of the police room linked to the caller's
 * grid unit. The query condition's text after its first '=' is read as "x#y#unitCode". The unit
 * code's last two characters become "00", and the result is mapped to a room code through one
 * external table. That room's coordinates come from a second external table. A great-circle
 * distance is then compared with the limit. Only the in-range case returns normally, adding one
 * "1|1|..." row to the query results. Every other outcome, including "1|0|..." for out of range,
 * travels as a ServiceException message.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGISServer implements WorkFlow{

	private static final Logger log = LoggerFactory.getLogger(PGISServer.class);
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug(">>>>>开始执行 郑州签到功能PGIS系统对接业务");
		String returnMsg = "";
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("请求的条件为" + condition);
		String zbx = null;
		String zby = null;
		String dwbm = null;
		String jwsbm = null;
		String XY[] = new String[2];
		
		// For example, "zb=113.6#34.7#41010203" gives zbx 113.6, zby 34.7 and dwbm 41010203. Fewer
		// than three '#' parts throw ArrayIndexOutOfBoundsException.
		String[] zb = condition.substring(condition.indexOf("=")+1, condition.length()).split("#");
		zbx = zb[0];
		zby = zb[1];
		log.debug("zbx:" + zbx + "   zby:" + zby);
		dwbm = zb[2];//接收网格单位编码
		log.debug("接受网格单位编码:" + dwbm);
		if (dwbm.length() < 2){
			log.debug("接受网格单位编码错误: " + dwbm);
			returnMsg = "0|未关联到所属警务室信息，请联系后台管理员";
			throw new ServiceException(returnMsg);
		}else {
			// For example, 41010203 becomes 41010200. The length check above keeps the substring
			// end index from going negative.
			dwbm = dwbm.substring(0, dwbm.length()-2) + "00";//将网格单位编码最后两位换成00
		}
		//根据网格单位编码dwbm查询警务室编码
		jwsbm = queryJWSBM(dwbm);
		log.debug("警务室编码为：" + jwsbm);
		if(StringUtils.isBlank(jwsbm)){
			log.debug("由网格单位编码获取不到警务室编码：" + dwbm);
			returnMsg = "0|未关联到所属警务室信息，请联系后台管理员";
			throw new ServiceException(returnMsg);
		}
		
		//根据警务室编码查询警务室的X,Y坐标
		XY = queryJWSXY(jwsbm);
		if (XY == null){
			log.debug("由网格单位编码获取不到警务室编码：" + dwbm);
			returnMsg = "0|未关联到所属警务室信息，请联系后台管理员";
			throw new ServiceException(returnMsg);
		}
		//判断用户签到点是否在警务室定义的一定范围内；
		if (! checkPointInCenter(zbx,zby,XY)){
			returnMsg = "1|0|不在警务室2公里内";
			throw new ServiceException(returnMsg);
		}else{
			returnMsg = "1|1|在警务室2公里内";
			//将结果拼装到返回的结果集
			fatchQueryResult(sheet, returnMsg);
			return;
		}
			
			
	}
	/**
	 * 拼装返回结果集函数，
	 * @param sheet
	 * @param returnMsg
	 * @throws ServiceException
	 */
	private void fatchQueryResult(WorkSheet sheet, String returnMsg) throws ServiceException{	
		// The result always holds exactly one row, carrying the message under the key "result".
		sheet.setRowTotal((long)1);
		HashMap<String, String>  hashMap = new HashMap<String, String>();
		hashMap.put("result", returnMsg);
		sheet.getQueryResultList().add(hashMap);
	}
	
	/**
	 * 获取警务室编码函数，根据网格单位编码通过外部表获取警务室编码
	 * @param dwbm
	 * @return
	 */
 	private String queryJWSBM(String dwbm) {
		log.debug("开始获取警务室编码");
		String jwsbm = null;
		String sql = "";
		// Doubling single quotes keeps the unit code inside the SQL string literal.
		sql = "select jwsbm from WGGL_WGJWSDZB where wgdw = '"+dwbm.replace("'", "''")+"'";
		// The data source is resolved from the external-table definition registered under this
		// key, and only the first definition is used.
		List<OutsideTable>  outsideTableList = DaoService.getOutTableDao().getOutsideTable("DS-00000002..WGGL_WGJWSDZB");
		if (outsideTableList != null && outsideTableList.size()>0){
			OutsideTable outsideTable = outsideTableList.get(0);
			Connection connection = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			if (connection == null){
				log.error("获取DS-00000002..WGGL_WGJWSDZB数据库连接错误");
				return null;
			}
			log.debug("SQL：" + sql);
			try {
				List<HashMap<String, String>> result = DBUtil.query(connection, sql);
				if (result != null && result.size() > 0){
					// Only the first matching row counts. A null jwsbm column is treated as blank
					// by process.
					jwsbm = result.get(0).get("jwsbm");
				}else{
					log.debug("没有找到单位代码为: " + dwbm + " 的网格对应的警务室代码");
					return null;
				}
			} catch (Exception e) {
				// Query errors are logged and turned into null, so process reports the same "not
				// linked" message as for a missing row.
				log.error(e.getMessage(),e);
				return null;
			}   
		}else {
			log.error("获取DS-00000002..WGGL_WGJWSDZB外部表错误");
			return null;
		}
		return jwsbm;
	}
	
	private String[] queryJWSXY(String jwsbm) {
		log.debug("获取警务室坐标");
		String x = null;
		String y = null;
		String sql = "select zbx,zby from t_sqjw_jwsjbxx where jwsbm='"+jwsbm.replace("'", "''")+"'";
		log.debug("SQL: " + sql);
		List<OutsideTable>  outsideTableList = DaoService.getOutTableDao().getOutsideTable("DS-00000058..T_SQJW_JWSJBXX");
		if (outsideTableList != null && outsideTableList.size()>0){
			OutsideTable outsideTable = outsideTableList.get(0);
			Connection connection = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			if (connection == null){
				log.error("DS-00000058..T_SQJW_JWSJBXX数据库连接错误");
				return null;
			}
			log.debug("SQL：" + sql);
			try {
				List<HashMap<String, String>> result = DBUtil.query(connection, sql);
				if (result != null && result.size() > 0){
					// Coordinates stay strings. A null one makes Double.valueOf throw later in
					// checkPointInCenter.
					x = result.get(0).get("zbx");
					y = result.get(0).get("zby");
				}else{
					log.debug("没有找到警务室代码为: " + jwsbm + " 的XY坐标");
					return null;
				}
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				return null;
			}   
		}else {
			log.error("DS-00000058..T_SQJW_JWSJBXX外部表错误");
			return null;
		}
		String zbXY[] = new String[2];
		zbXY[0] = x;
		zbXY[1] = y;
		return zbXY;
	}
	/**
	 * 判断点与警务室之间是否在2公里之内
	 * @param zby 点的经度
	 * @param zbx	点的纬度
	 * @param zbXY	警务室的坐标
	 * @return
	 */
	private boolean checkPointInCenter(String zby, String zbx, String[] zbXY) {
		
		String jwsX = zbXY[0];
		String jwsY = zbXY[1];
		//计算两点之间的距离
		double length = GetDistance(Double.valueOf(zbx), Double.valueOf(zby),Double.valueOf(jwsY),Double.valueOf(jwsX));
		log.info("点：" +zby +","+zbx+"  警务室："+zbXY[0]+","+zbXY[1]);
		log.info("距离："+length);
		double checkValue = 2000;
		// The limit is inclusive: exactly 2000 m counts as inside.
		if (length > checkValue){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 根据经纬度求两点间距离
	 * @return
	 */
    private static final double EARTH_RADIUS = 6378137;//赤道半径(单位m)  
    /**
     * Uses the haversine formula on degrees and returns metres. For example, points 0.01° of
     * latitude apart on one meridian give 0.000174533 rad × 6378137 ≈ 1113.19 m, which is within
     * the limit.
     */
    public double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);  
        double radLat2 = rad(lat2);  
        double a = radLat1 - radLat2;  
        double b = rad(lng1) - rad(lng2);  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +  
                Math.cos(radLat1) * Math.cos(radLat2)  
                * Math.pow(Math.sin(b / 2), 2)));  
        s = s * EARTH_RADIUS;  
        // Rounds to four decimal places, i.e. a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.0;  
        return s;  
    }  
      
    private double rad(double d) {  
        return d * Math.PI / 180.0;  
    } 
}
