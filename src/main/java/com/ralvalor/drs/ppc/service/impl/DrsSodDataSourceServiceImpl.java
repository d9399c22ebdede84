/*
 * Registers, replaces and removes outside data source definitions. register picks an insert
 * builder from the datasource type; each builder appends SQL strings and matching parameter rows
 * to two shared lists. register then turns the lists into arrays, runs them in one
 * executeOriginalitySql call, drops the pooled connection for the id and clears the DRS cache.
 * modify is a delete followed by register. delete removes the row after checking the tables linked
 * to the id, then clears the same pool and cache.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.dao.OutsideTableDao;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.ppc.bean.SodDataSourceBean;
import com.ralvalor.drs.ppc.common.PPCConst;
import com.ralvalor.drs.ppc.exception.AssertUtil;
import com.ralvalor.drs.ppc.exception.SbmaException;
import com.ralvalor.drs.ppc.service.DrsSodDataSourceService;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.XmlHelper;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DrsSodDataSourceServiceImpl implements DrsSodDataSourceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrsSodDataSourceServiceImpl.class);
    @Autowired
    private OutsideDsDao        outsideDsDao;
    @Autowired
    private OutsideTableDao     outsideTableDao;
    @Autowired
    private DrsCacheService     drsCacheService;
    @Autowired
    private HibernateUtil       hibernateUtil;

    @Override
    public void register(SodDataSourceBean sodDataSourceBean) {
        try {
            //        输出数据源类型：1,关系型数据库；2,数据共享交换机接口；3,大集中系统；4，六合一系统；
            int type = sodDataSourceBean.getDatasource().getType();

            List<String> sqlList = new ArrayList<String>();
            List<Object[]> objectList = new ArrayList<Object[]>();
            switch (type) {
                case 1:
                    createDbDsSql(sodDataSourceBean, sqlList, objectList);
                    break;
                case 2:
                    createInterfaceDsSql(sodDataSourceBean, sqlList, objectList);
                    break;
                case 3:
                    createDragonDsSql(sodDataSourceBean, sqlList, objectList);
                    break;
                case 4:
                    createSixOneDsSql(sodDataSourceBean, sqlList, objectList);
                    break;
                // Any other type adds no statements, so both arrays passed to
                // executeOriginalitySql are empty.
                default:
                    break;
            }

            // Row i of objectArray holds the bind values for sqlArray[i]; type 1 gives two rows,
            // the datasource insert and then the pool parameter insert.
            Object[][] objectArray = new Object[objectList.size()][];
            if (!CollectionUtils.isEmpty(objectList)) {
                for (int i = 0, len = objectList.size(); i < len; i++) {
                    objectArray[i] = new Object[objectList.get(i).length];
                    for (int j = 0, len1 = objectList.get(i).length; j < len1; j++) {
                        objectArray[i][j] = objectList.get(i)[j];
                    }
                }
            }

            String[] sqlArray = new String[sqlList.size()];
            for (int i = 0; i < sqlList.size(); i++) {
                sqlArray[i] = sqlList.get(i);
            }
            if (LOGGER.isDebugEnabled()) {
                // 日志中隐藏数据库密码
                Object[][] loggedParams = objectArray.clone();
                // Only for type 1 does row 0 index 4 hold the password, following the column order
                // C_ID, name, URL, user, pass in createDbDsSql.
                if (type == 1 && loggedParams.length > 0 && loggedParams[0].length > 4) {
                    loggedParams[0] = loggedParams[0].clone();
                    loggedParams[0][4] = "******";
                }
                LOGGER.debug("@数据源创建类型：{}的执行sql:{}",
                        sodDataSourceBean.getDatasource().getType(),
                        JSON.toJSONString(sqlList));
                LOGGER.debug("@数据源创建类型：{}的参数:{}",
                        sodDataSourceBean.getDatasource().getType(),
                        JSON.toJSONString(loggedParams));
            }
            int num = hibernateUtil.executeOriginalitySql(sqlArray, objectArray);
            // A return of -1 marks a failed batch. It is turned into an exception so the pool and
            // cache steps below are skipped.
            if (num == -1) throw new SbmaException("executeOriginalitySql fail");
            // The pool entry for this id is removed after the insert, so a pool built from earlier
            // settings for the same id is not reused.
            DBConnectPool.getInstance().delDataSource(
                    sodDataSourceBean.getDatasource().getDsId());
            drsCacheService.clearDrsCache();
        } catch (Exception e) {
            // Every failure, including the SbmaException thrown above, is rethrown as a new
            // SbmaException that carries only the message.
            throw new SbmaException(e.getMessage());
        }
    }

    @Override
    public void modify(SodDataSourceBean sodDataSourceBean) {
        try {
            //                采用先删除后添加的方式
            outsideDsDao.del(sodDataSourceBean.getDatasource().getDsId());
            register(sodDataSourceBean);
        } catch (Exception e) {
            throw new SbmaException(e.getMessage());
        }
    }

    @Override
    public void delete(SodDataSourceBean sodDataSourceBean) {
        try {
            // This reads the id from the bean itself, while register and modify read it from the
            // nested datasource.
            String dsId = sodDataSourceBean.getDsId();
            List<OutsideTable> list = outsideTableDao.getOutTablesForDsid(dsId);
            // The check is made on the tables found for this id before anything is deleted, so the
            // row, pool entry and cache stay as they were if it throws.
            AssertUtil.validate(!CollectionUtils.isEmpty(list), "该数据源下具有资源!");
            outsideDsDao.del(dsId);
            DBConnectPool.getInstance().delDataSource(dsId);
            drsCacheService.clearDrsCache();
        } catch (Exception e) {
            throw new SbmaException(e.getMessage());
        }
    }

    private void createDbDsSql(SodDataSourceBean sodDataSourceBean, List<String> sqlList,
            List<Object[]> objectList) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(sodDataSourceBean.getDatasource().getDsId());
        objects.add(sodDataSourceBean.getDatasource().getDsName());
        objects.add(sodDataSourceBean.getDatasource().getUrl());
        objects.add(sodDataSourceBean.getDatasource().getUsername());
        objects.add(sodDataSourceBean.getDatasource().getPassword());
        objects.add(sodDataSourceBean.getDatasource().getDbType());
        // Zero goes into C_RES_DATA_TYPE. C_DATASOURCE_TYPE is not set for this type.
        objects.add(0);
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,C_DB_USER,"
                     + "C_DB_PASS,C_DBMS_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?,?,?)";
        sqlList.add(sql);
        objectList.add(objects.toArray());
        // A second statement is queued after the datasource insert, so the pool row is written in
        // the same batch and with the same id.
        initDbPoolParamSql(sodDataSourceBean.getDatasource().getDsId(), sqlList, objectList);
    }

    //- 添加数据源时，添加该数据源的连接池信息
    private void initDbPoolParamSql(String dsId, List<String> sqlList, List<Object[]> objectList) {
        List<Object> objects = new ArrayList<Object>();
        String dbPoolParamSql = "insert into T_DBPOOL_PARAM (C_DSID) values (?)";
        sqlList.add(dbPoolParamSql);
        objects.add(dsId);
        objectList.add(objects.toArray());
    }

    private void createInterfaceDsSql(SodDataSourceBean sodDataSourceBean, List<String> sqlList,
            List<Object[]> objectList) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(sodDataSourceBean.getDatasource().getDsId());
        objects.add(sodDataSourceBean.getDatasource().getDsName());
        objects.add(sodDataSourceBean.getDatasource().getUrl());
        // One goes into C_DATASOURCE_TYPE, and the protocol value is stored in C_RES_DATA_TYPE.
        objects.add(1);
        objects.add(sodDataSourceBean.getDatasource().getProtocol());
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,"
                     + "C_DATASOURCE_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?)";
        sqlList.add(sql);
        objectList.add(objects.toArray());
    }

    private void createSixOneDsSql(SodDataSourceBean sodDataSourceBean, List<String> sqlList,
            List<Object[]> objectList) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(sodDataSourceBean.getDatasource().getDsId());
        objects.add(sodDataSourceBean.getDatasource().getDsName());
        objects.add(sodDataSourceBean.getDatasource().getUrl());
        objects.add(1);
        objects.add(0);
        String cfgFile = PPCConst.PPC_SIXINONE_CONFIG_FILE_PATH;
        // The config file is loaded and rewritten while the SQL is only being built. It is
        // therefore changed even if the later batch fails.
        Document cfg = XmlHelper.getDocAsFilePath(cfgFile);
        // If either node is missing, selectSingleNode returns null and setText throws; register
        // catches this and rethrows it as SbmaException.
        Node jkxhNode = cfg.selectSingleNode("/root/jkxh");
        jkxhNode.setText(sodDataSourceBean.getDatasource().getTraffSeqNum());
        Node node = cfg.selectSingleNode("/root/dzjc_lr_type");
        node.setText(sodDataSourceBean.getDatasource().getInputType());
        XmlHelper.writerDoc(cfgFile, cfg);
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,"
                     + "C_DATASOURCE_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?)";
        sqlList.add(sql);
        objectList.add(objects.toArray());
    }

    private void createDragonDsSql(SodDataSourceBean sodDataSourceBean, List<String> sqlList,
            List<Object[]> objectList) {
        List<Object> objects = new ArrayList<Object>();
        objects.add(sodDataSourceBean.getDatasource().getDsId());
        objects.add(sodDataSourceBean.getDatasource().getDsName());
        objects.add(sodDataSourceBean.getDatasource().getUrl());
        // The request id is stored in the C_DB_USER column, giving six bind values against the six
        // placeholders.
        objects.add(sodDataSourceBean.getDatasource().getRequestId());
        // One goes into C_DATASOURCE_TYPE and zero into C_RES_DATA_TYPE, as for the six-in-one
        // type.
        objects.add(1);
        objects.add(0);
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,C_DB_USER,"
                     + "C_DATASOURCE_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?,?)";
        sqlList.add(sql);
        objectList.add(objects.toArray());
    }

}
