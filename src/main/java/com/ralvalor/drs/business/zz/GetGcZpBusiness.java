/*
 * Returns one photo as Base64 text inside a query result. process runs OrganizeSql, points the
 * translated query at t_gctp, and takes the first row. It then POSTs to tplj concatenated with tp1
 * and replaces tp1 with the MIME Base64 encoding of the response body. The pooled connection is
 * closed and the HTTP client shut down in finally, whatever the outcome.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 过车照片
 */
public class GetGcZpBusiness implements WorkFlow {
	private static final Logger log = LoggerFactory
			.getLogger(GetGcZpBusiness.class);

	public void process(WorkSheet sheet) throws ServiceException {
		// 组装SQL
		new OrganizeSql().process(sheet);
		QueryRequest rp = sheet.getQueryParameters(); // 请求体
		// replaceAll treats the out data object name as a regular expression and replaces every
		// match with t_gctp.
		String conditionSql = sheet.getTranslateQuerySql().replaceAll(
				sheet.getCurrOutTable().getOutDataObject(), "t_gctp");
		Connection connection = null;
		ArrayList<HashMap<String, String>> rows = null;
		HttpClient httpClient = null;
		connection = DBConnectPool.getInstance().getConnection(
				sheet.getCurrOutTable().getOutdsId());

		try {
			// 查询
			rows = DBUtil.query(connection, conditionSql,
					sheet.getqMaskParameters(), sheet.getDateFormat(),
					rp.getPageNumber(), rp.getPageSize(), true);
			// Only the first row is used. An empty result throws here and is reported with the
			// "-1获取过车照片失败:" prefix.
			HashMap<String, String> dataMap = rows.get(0);
			String tplj = dataMap.get("tplj");
			String tp1 = dataMap.get("tp1");
			// Plain concatenation, so any separator between the two parts must already be in tplj
			// or tp1.
			String zpUrl = tplj + tp1;
			log.debug("zpUrl:" + zpUrl);
			HttpPost httpPost = new HttpPost(zpUrl);
			httpClient = new DefaultHttpClient();
			httpPost.setHeader("Connection", "close");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();

			// Only status 200 is accepted. This exception is caught below and rewrapped with the
			// same prefix.
			if (status != 200) {
				throw new ServiceException("http 请求照片异常");
			}

			InputStream inputStream = httpResponse.getEntity().getContent();

			Base64.Encoder base64Encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int i = 0;
			// Copies the body one byte at a time into memory before encoding.
			while ((i = inputStream.read()) != -1) {
				byteArrayOutputStream.write(i);
			}
			String base64Str = base64Encoder.encodeToString(byteArrayOutputStream
					.toByteArray());

			// Only the first row's tp1 is replaced; any further rows are returned unchanged.
			dataMap.remove("tp1");
			dataMap.put("tp1", base64Str);
			sheet.setRowTotal(rows.size());
			sheet.setQueryResult(rows);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ServiceException("-1获取过车照片失败:" + e.getMessage());
		} finally {

			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
				}
			}
			connection = null;
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

}
