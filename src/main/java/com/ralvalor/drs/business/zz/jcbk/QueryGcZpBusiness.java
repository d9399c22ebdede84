/*
 * Fetches one picture over HTTP and returns it to the sheet as a single query row holding its
 * Base64 text. process prepares the sheet with OrganizeSql, takes the configured URL from the
 * outside data source and the gcxh value from the translated query conditions, and posts to the
 * combined URL. On status 200 it encodes the whole response body; any other status or error ends
 * in a ServiceException.
 */
package com.ralvalor.drs.business.zz.jcbk;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 调用交管暴露的接口 根据条件获取指定过车照片 以Base64字符串形式返回
 */
public class QueryGcZpBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(QueryGcZpBusiness.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		log.debug("start QueryGcZpBusiness");
		new OrganizeSql().process(sheet);
		OutsideTable outsideTable = sheet.getCurrOutTable();
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
				outsideTable.getOutdsId());
		String url = ods.getUrl();
		log.debug("url:" + url);
		LinkedHashMap<String, String> maps = SqlUtils
				.fetchQueryCondition(sheet.getTranslateWhereSql());

		String gcxh = maps.get("gcxh");
		log.debug("gcxh:" + gcxh);
		// gcxh is appended after '&' without encoding; if the conditions hold no gcxh, the URL
		// carries the text null.
		String picUrl = url + "&gcxh=" + gcxh;
		log.debug("picUrl:" + picUrl);
		// 获取信息
		HttpPost httpPost = null;
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> dataMap = new HashMap<String, String>();
			httpPost = new HttpPost(picUrl);
			httpClient = new DefaultHttpClient();
			httpPost.setHeader("Connection", "close");
			httpResponse = httpClient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == 200) {
				inputStream = httpResponse.getEntity().getContent();
				Base64.Encoder base64Encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
				byteArrayOutputStream = new ByteArrayOutputStream();
				int i = 0;
				// Copies the body byte by byte into memory until read returns -1, so the whole
				// picture is held in memory before it is encoded.
				while ((i = inputStream.read()) != -1) {
					byteArrayOutputStream.write(i);
				}
				// The MIME encoder breaks its output into lines of 76 characters.
				String base64Str = base64Encoder.encodeToString(byteArrayOutputStream
						.toByteArray());
				// The result is one row with keys gcxh and gczp, and the row total is set to 1 to
				// match it.
				dataMap.put("gcxh", gcxh);
				dataMap.put("gczp", base64Str);
				rows.add(dataMap);
				sheet.setRowTotal(1L);
				sheet.setQueryResult(rows);
			} else {
				// Caught by the catch below together with any I/O error, and rethrown with the
				// failure prefix added to its message.
				throw new ServiceException("http 请求照片异常");
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ServiceException("获取过车照片失败:" + e.getMessage());
		} finally {
			// Runs on every path: the client's connection manager is shut down and both streams
			// are closed. Close errors are only logged, so they never replace an exception that is
			// already being thrown.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}

			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}

			}
			inputStream = null;
			httpPost = null;
			httpResponse = null;
			byteArrayOutputStream = null;
		}
	}
}
