/*
 * Pulls changed apps, resources and app–resource links from a remote endpoint one page at a time
 * and writes each row into a local table, adding it if missing and updating it if present. The
 * three public methods share one path: read the newest stored update time from the matching DAO,
 * then post a JSON body with a fresh messageId and a parameter map. Each response is checked for
 * transport failure, empty content and code "500" before its rows are written. After the last
 * page, a shared cache is cleared once if any rows arrived. The only state kept between calls is
 * the set of injected collaborators; page counters, bounds and flags are locals.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.ppc.bean.SodSynResult;
import com.ralvalor.drs.ppc.bean.req.ReqParamBean;
import com.ralvalor.drs.ppc.bean.res.ResDataBean;
import com.ralvalor.drs.ppc.dao.SodAppDao;
import com.ralvalor.drs.ppc.dao.SodAppResDao;
import com.ralvalor.drs.ppc.dao.SodResDao;
import com.ralvalor.drs.ppc.entity.SodApp;
import com.ralvalor.drs.ppc.entity.SodAppRes;
import com.ralvalor.drs.ppc.entity.SodRes;
import com.ralvalor.drs.ppc.service.SyncSodService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.UUIDUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered as a Spring bean. Because all sync state lives in method locals, two calls on the
 * same instance do not share page numbers or cache flags.
 */
@Service
public class SyncSodServiceImpl implements SyncSodService {

    private static Logger logger = LoggerFactory.getLogger(SyncSodServiceImpl.class);

    @Autowired
    private SodAppDao sodAppDao;

    @Autowired
    private SodResDao sodResDao;

    @Autowired
    private SodAppResDao sodAppResDao;

    /**
     * Used only to call clearSodCache, and only after the final page of a sync that received at
     * least one row.
     */
    @Autowired
    private DrsCacheService drsCacheService;
    /**
     * Each page is exactly one doPostJson call, and its HttpResult is checked with isSucc before
     * the content is read.
     */
    @Autowired
    private HttpClientOperate httpClientOperate;


    @Override
    public void syncSodApp() throws Exception {
        Long entryUpdateTime = sodAppDao.getLastUpdateTime();
        // No stored time means nothing has been synced yet, so 0 asks for every app.
        long lastTime = (entryUpdateTime == null) ? 0L : entryUpdateTime;
        Integer pageNo = 1;
        // pageSize is sent to the server and also compared with the row count to find the last
        // page, so one variable keeps both in step.
        Integer pageSize = 100;

        // Set once any page brings rows, so the cache is cleared a single time after the last page
        // rather than once per page, and not at all when nothing changed.
        boolean ifClearSodCache = false;

        while (true) {
            // A new UUID is set on every page, so each request in a multi-page run carries its own
            // messageId.
            ReqParamBean body = new ReqParamBean<>();
            body.setMessageId(UUIDUtils.getUUID());
            Map<String, Object> map = new HashMap<>();
            // The lower bound stays fixed across pages and only pageNo moves, so every page asks
            // for the same change window.
            map.put("lastTimestamp", lastTime);
            map.put("pageNo", pageNo);
            map.put("pageSize", pageSize);

            body.setParameter(map);
            String url = Const.PpcConst.SOD_URL + "/ppc/syncApps";
            // The guard skips the extra JSON serialization when debug logging is off. The body
            // that is actually posted is serialized separately on the post line.
            if (logger.isDebugEnabled()) {
                logger.debug("url:{}", url);
                logger.debug("params:{}", JSON.toJSONString(body));
            }
            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(body));
            // A failed request ends the sync, and no later page is fetched.
            if (!httpResult.isSucc()) {
                // This throws before the cache step, so rows saved from earlier pages stay in the
                // table but the cache is not cleared.
                throw new RuntimeException(httpResult.getErrMsg());
            }
            String result = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("response:{}", result);
            }

            if (StringUtils.isEmpty(result)) {
                // An empty or null body is reported as a ServiceException, while a transport
                // failure raises a RuntimeException and code "500" raises a plain Exception.
                throw new ServiceException("请求返回内容为空!");
            }

            // The anonymous TypeReference subclass keeps the nested generic types, so fastjson
            // builds SodApp objects for the list elements instead of generic maps.
            ResDataBean<SodSynResult<List<SodApp>>> synRst = JSON.parseObject(result, new TypeReference<ResDataBean<SodSynResult<List<SodApp>>>>() {});
            // Only code "500" counts as an error here. Any other code goes on to read the data.
            if ("500".equals(synRst.getCode())) {
                logger.error("同步应用出错：{}", synRst.getMessage());
                // As with a failed request, pages already written stay written and the cache clear
                // at the end is skipped.
                throw new Exception(synRst.getMessage());
            }

            // This unwraps two levels: the response data is a SodSynResult, and its own data holds
            // this page's rows.
            List<SodApp> dataList = synRst.getData().getData();

            if (!CollectionUtils.isEmpty(dataList)) {
                ifClearSodCache = true;

                for (SodApp bean : dataList) {
                    // Apps are matched by appId together with regionalismCode. A match is updated,
                    // otherwise the row is added.
                    SodApp entity = sodAppDao.getRecord(bean.getAppId(), bean.getRegionalismCode());
                    if (entity == null) {
                        // The incoming bean is stored as received, with no fields merged from an
                        // existing row.
                        sodAppDao.add(bean);
                    } else {
                        sodAppDao.update(bean);
                    }
                }
            }

            // 最后一页: 有数据更新时清理缓存
            if (dataList == null || dataList.size() < pageSize) {
                // A null list ends the loop just like a short page. If page 1 held 100 rows and
                // page 2 is empty, the flag set on page 1 still triggers the clear here.
                if (ifClearSodCache) {
                    drsCacheService.clearSodCache();
                }
                // This break is the only normal exit. Every other way out of the loop is an
                // exception.
                break;
            }
            // A full page means more may follow. With pageSize 100, 250 changed rows end on page 3
            // with 50 rows, and exactly 200 rows need a third, empty page to stop.
            pageNo++;
        }
    }

    /**
     * Runs the same paging, error and cache steps as syncSodApp, but against the resource table
     * and the resource endpoint. Only the lookup key for matching rows differs.
     */
    @Override
    public void syncSodRes() throws Exception {
        Long entryUpdateTime = sodResDao.getLastUpdateTime();
        // A null newest time becomes 0, so the first run asks for every resource.
        long lastTime = (entryUpdateTime == null) ? 0L : entryUpdateTime;
        Integer pageNo = 1;
        Integer pageSize = 100;

        boolean ifClearSodCache = false;
        while (true) {
            ReqParamBean body = new ReqParamBean<>();
            body.setMessageId(UUIDUtils.getUUID());
            Map<String, Object> map = new HashMap<>();
            map.put("lastTimestamp", lastTime);
            map.put("pageNo", pageNo);
            map.put("pageSize", pageSize);

            body.setParameter(map);
            String url = Const.PpcConst.SOD_URL + "/ppc/resource/syncAll";
            if (logger.isDebugEnabled()) {
                logger.debug("url:{}", url);
                logger.debug("params:{}", JSON.toJSONString(body));
            }
            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(body));
            if (!httpResult.isSucc()) {
                throw new RuntimeException(httpResult.getErrMsg());
            }
            String result = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("response:{}", result);
            }
            if (StringUtils.isEmpty(result)) {
                throw new ServiceException("请求返回内容为空!");
            }
            // Here the TypeReference targets SodRes, so each element is parsed into the resource
            // entity.
            ResDataBean<SodSynResult<List<SodRes>>> synRst = JSON.parseObject(result, new  TypeReference<ResDataBean<SodSynResult<List<SodRes>>>>() {});
            // Any code other than "500", including a missing one, falls through and reads the
            // data.
            if ("500".equals(synRst.getCode())) {
                logger.error("同步资源出错：{}", synRst.getMessage());
                throw new Exception(synRst.getMessage());
            }

            List<SodRes> dataList = synRst.getData().getData();

            // The flag is set before any row is written. If add or update throws partway through,
            // the exception ends the loop before the clear runs.
            if (!CollectionUtils.isEmpty(dataList)) {
                ifClearSodCache = true;
                for (SodRes bean : dataList) {
                    // Resources are matched by resourceId alone.
                    SodRes entity = sodResDao.get(bean.getResourceId());
                    if (entity == null) {
                        sodResDao.add(bean);
                    } else {
                        sodResDao.update(bean);
                    }
                }
            }
            // With 100 per page, 100 changed resources take two requests: a full page 1 and an
            // empty page 2 that ends the loop.
            if (dataList == null || dataList.size() < pageSize) {
                if (ifClearSodCache) {
                    drsCacheService.clearSodCache();
                }
                break;
            }
            pageNo++;
        }
    }

    /**
     * Runs the same paging, error and cache steps as the other two syncs, against the app–resource
     * link table and its own endpoint. Links are matched by appResourceId.
     */
    @Override
    public void syncSodAppRes() throws Exception {
        Long entryUpdateTime = sodAppResDao.getLastUpdateTime();
        // The time bound is read from the link table's own newest update time, independent of the
        // app and resource tables.
        long lastTime = (entryUpdateTime == null) ? 0L : entryUpdateTime;
        Integer pageNo = 1;
        Integer pageSize = 100;

        boolean ifClearSodCache = false;

        while (true) {
            ReqParamBean body = new ReqParamBean<>();
            body.setMessageId(UUIDUtils.getUUID());
            Map<String, Object> map = new HashMap<>();
            map.put("lastTimestamp", lastTime);
            map.put("pageNo", pageNo);
            map.put("pageSize", pageSize);

            body.setParameter(map);
            String url = Const.PpcConst.SOD_URL + "/ppc/syncAppResource";
            if (logger.isDebugEnabled()) {
                logger.debug("url:{}", url);
                logger.debug("params:{}", JSON.toJSONString(body));
            }
            HttpResult httpResult = httpClientOperate.doPostJson(url, JSON.toJSONString(body));
            if (!httpResult.isSucc()) {
                throw new RuntimeException(httpResult.getErrMsg());
            }
            String result = httpResult.getContent();
            if (logger.isDebugEnabled()) {
                logger.debug("response:{}", result);
            }
            if (StringUtils.isEmpty(result)) {
                throw new ServiceException("请求返回内容为空!");
            }
            // The TypeReference targets SodAppRes, matching the entity the link DAO stores.
            ResDataBean<SodSynResult<List<SodAppRes>>> synRst = JSON.parseObject(result, new TypeReference<ResDataBean<SodSynResult<List<SodAppRes>>>>() {});
            if ("500".equals(synRst.getCode())) {
                logger.error("同步应用资源出错：{}", synRst.getMessage());
                throw new Exception(synRst.getMessage());
            }

            List<SodAppRes> dataList = synRst.getData().getData();

            if (!CollectionUtils.isEmpty(dataList)) {
                ifClearSodCache = true;

                for (SodAppRes bean : dataList) {
                    // Links are matched by appResourceId alone.
                    SodAppRes entity = sodAppResDao.getRecord(bean.getAppResourceId());
                    // A null result from getRecord is the only case that inserts. Any found row is
                    // overwritten by the incoming bean.
                    if (entity == null) {
                        sodAppResDao.add(bean);
                    } else {
                        sodAppResDao.update(bean);
                    }
                }
            }
            if (dataList == null || dataList.size() < pageSize) {
                if (ifClearSodCache) {
                    // All three syncs call the same clearSodCache, so running all three with
                    // changes clears the cache three times.
                    drsCacheService.clearSodCache();
                }
                break;

            }
            // pageNo is an Integer, so this unboxes, increments and reboxes on each full page.
            pageNo++;
        }
    }
}
