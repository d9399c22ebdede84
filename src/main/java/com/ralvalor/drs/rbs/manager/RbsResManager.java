/*
 * Turns the registration, change or removal of a data source and its resources into one ordered
 * batch of parameterized SQL statements and runs it through HibernateUtil. dealRes and deleteRes
 * each fill two parallel lists, where the statement at index i is bound with the parameter row at
 * the same index. The build and create helpers only append to those lists, so nothing runs until
 * the whole batch is assembled. After the batch succeeds, the data source is evicted from
 * DBConnectPool and the DRS cache is cleared; any failure is logged and rethrown as SbmaException
 * carrying only the message.
 */
package com.ralvalor.drs.rbs.manager;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.common.PPCConst;
import com.ralvalor.drs.ppc.exception.SbmaException;
import com.ralvalor.drs.rbs.vo.ResDealVo;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.DBConnectPool;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 *
 * RBS同步DRS的资源处理管理器
 */
@Service
public class RbsResManager {
    private Logger logger = LoggerFactory.getLogger(RbsResManager.class);

    /**
     * Type code that selects the database path, compared against both the data source type and
     * each resource type; resources of this type also get their English field names lowercased.
     */
    private static final Integer RBS_TYPE_DB = 1;

    /**
     * Type code that selects the interface path for data sources and resources.
     */
    private static final Integer RBS_TYPE_INTERFACE = 2;

    @Autowired
    private DrsCacheService drsCacheService;

    /**
     * Runs both the resource lookup in buildDelSql and the final statement batch.
     */
    @Autowired
    private HibernateUtil hu;

    /**
     * 注册/修改 资源
     */
    public void dealRes(ResDealVo resDealVo){
        // Because the whole method sits in this try, a NullPointerException from a missing data
        // source, resource list or extension info also comes out as SbmaException.
        try {
            List<String> sqlList = new ArrayList<>();
            List<Object[]> objectList = new ArrayList<>();

            ResDealVo.DsVo dsVo = resDealVo.getDataSource();
            // Only the data source's edit type picks the path: add inserts everything, and any
            // other value goes to buildDealSql, which reads each resource's own edit type.
            // Example: an edited DB data source plus one edited DB resource with 3 fields gives 2
            // data source deletes, 2 data source inserts, 5 resource deletes and 1+3+1+3+3
            // resource inserts, 20 statements in all.
            if (PPCConst.RES_ADD.equals(dsVo.getEditType())){
                this.buildAddSql(resDealVo, sqlList, objectList);
            } else {
                this.buildDealSql(resDealVo, sqlList, objectList);
            }

            // Copies each parameter row into a new array so that row i of the Object[][] binds
            // sqlArray[i]; with no rows the result is an empty array, not null.
            Object[][] objectArray = new Object[objectList.size()][];
            if(!CollectionUtils.isEmpty(objectList)){
                int len = objectList.size();
                for (int i = 0; i < len; i++) {
                    objectArray[i] = new Object[objectList.get(i).length];
                    int len1 = objectList.get(i).length;
                    for (int j = 0; j < len1; j++) {
                        objectArray[i][j] = objectList.get(i)[j];
                    }
                }
            }
            String[] sqlArray = new String[sqlList.size()];
            for(int i=0;i<sqlList.size();i++){
                sqlArray[i] = sqlList.get(i);
            }
            if (logger.isDebugEnabled()){
                //日志中隐藏密码
                Object password = dsVo.getPassword();
                // Rows are cloned one level deep so the masking changes only the logged copy, not
                // the values bound to the SQL. Matching is by value, so any other parameter equal
                // to the password is starred too; with a null password nothing is masked.
                Object[][] logArray = new Object[objectArray.length][];
                for (int i = 0; i < objectArray.length; i++) {
                    logArray[i] = objectArray[i].clone();
                    for (int j = 0; j < logArray[i].length; j++) {
                        if (password != null && password.equals(logArray[i][j])) {
                            logArray[i][j] = "******";
                        }
                    }
                }
                logger.debug("@资源组操作的执行sql:{}", JSON.toJSONString(sqlList));
                logger.debug("@资源组操作的参数:{}", JSON.toJSONString(logArray));
            }

            //执行sql
            int num = hu.executeOriginalitySql(sqlArray, objectArray);
            // A return of -1 is turned into an exception, which also skips the pool eviction and
            // cache clearing that follow.
            if(num == -1){
                throw new SbmaException("executeOriginalitySql fail");
            }
            //清除数据源池中的数据源
            DBConnectPool.getInstance().delDataSource(dsVo.getDsId());
            //清除缓存
            drsCacheService.clearDrsCache();
        } catch (Exception e){
            logger.error("rbs处理资源失败:{}", e.getMessage());
            // The original exception is not passed on as a cause; only its message reaches the
            // controller and the caller.
            throw new SbmaException(e.getMessage());
        }
    }

    /**
     * 删除资源组
     */
    public void deleteRes(String dsId){
        // Same build, copy, log, execute and evict sequence as dealRes, but the statements come
        // from buildDelSql and the logged parameters hold only ids, so no masking is applied.
        try {
            List<String> sqlList = new ArrayList<>();
            List<Object[]> objectList = new ArrayList<>();

            /**
             * 构建删除sql
             */
            this.buildDelSql(dsId, sqlList, objectList);

            Object[][] ObjectArray = new Object[objectList.size()][];
            if(!CollectionUtils.isEmpty(objectList)){
                int len = objectList.size();
                for (int i = 0; i < len; i++) {
                    ObjectArray[i] = new Object[objectList.get(i).length];
                    int len1 = objectList.get(i).length;
                    for (int j = 0; j < len1; j++) {
                        ObjectArray[i][j] = objectList.get(i)[j];
                    }
                }
            }
            String[] sqlArray = new String[sqlList.size()];
            for(int i=0;i<sqlList.size();i++){
                sqlArray[i] = sqlList.get(i);
            }
            if (logger.isDebugEnabled()){
                logger.debug("@资源组删除的执行sql:{}", JSON.toJSONString(sqlList));
                logger.debug("@资源组删除的参数:{}", JSON.toJSONString(ObjectArray));
            }
            //执行sql
            int num = hu.executeOriginalitySql(sqlArray, ObjectArray);
            if(num == -1){
                throw new SbmaException("executeOriginalitySql fail");
            }

            //清除数据源池中的数据源
            DBConnectPool.getInstance().delDataSource(dsId);

            //清除缓存
            drsCacheService.clearDrsCache();
        } catch (Exception e){
            logger.error("rbs删除资源失败:{}", e.getMessage());
            throw new SbmaException(e.getMessage());
        }
    }

    // ----------------------------------------- 构建对应的sql语句 --------------------------------------- //

    /**
     * 注册资源组的sql
     */
    private void buildAddSql(ResDealVo resDealVo, List<String> sqlList, List<Object[]> objectList){
        //数据源
        this.createDsSql(resDealVo.getDataSource(), sqlList, objectList);
        //资源
        for (ResDealVo.ResVo resVo : resDealVo.getResourceList()){
            // Each resource adds a local table row plus local column, outside column and mapping
            // rows per field, so a DB data source with two resources of two fields each gives 2 +
            // 2 × 8 = 18 statements; the resources' own edit types are not read here.
            this.createOneSql(resVo, sqlList, objectList);
        }
    }

    /**
     * 修改资源组的sql
     */
    private void buildDealSql(ResDealVo resDealVo, List<String> sqlList, List<Object[]> objectList){
        //数据源
        ResDealVo.DsVo dsVo = resDealVo.getDataSource();
        //处理数据源
        if (PPCConst.RES_EDIT.equals(dsVo.getEditType())){
            //删除
            this.delDsSql(dsVo.getDsId(), sqlList, objectList);
            //新增
            this.createDsSql(dsVo, sqlList, objectList);
        }

        // When the data source itself is not marked as edited, its rows are left unchanged and
        // only resources are touched below. Resources are sorted by their own edit type, and any
        // resource whose type is none of delete, add or edit produces no SQL.
        List<ResDealVo.ResVo> delList = new ArrayList<>();
        List<ResDealVo.ResVo> addList = new ArrayList<>();
        List<ResDealVo.ResVo> editList = new ArrayList<>();

        //处理资源
        List<ResDealVo.ResVo> list = resDealVo.getResourceList();
        //区分新增、删除、修改
        for (ResDealVo.ResVo resVo : list){
            if (PPCConst.RES_DEL.equals(resVo.getEditType())){
                delList.add(resVo);
            } else if (PPCConst.RES_ADD.equals(resVo.getEditType())){
                addList.add(resVo);
            } else if(PPCConst.RES_EDIT.equals(resVo.getEditType())){
                editList.add(resVo);
            }
        }

        // Resource deletes are queued before resource adds and edits.
        if(!CollectionUtils.isEmpty(delList)){
            for (ResDealVo.ResVo resVo : delList){
                this.delOneSql(resVo.getResourceId(), sqlList, objectList);
            }
        }

        if(!CollectionUtils.isEmpty(addList)){
            for (ResDealVo.ResVo resVo : addList){
                this.createOneSql(resVo, sqlList, objectList);
            }
        }

        //修改为先删除再插入
        if(!CollectionUtils.isEmpty(editList)){
            // An edit deletes the resource's rows in all five tables and then re-inserts them
            // under the same id; the delete has to come first, because in the reverse order it
            // would remove the rows just inserted.
            for (ResDealVo.ResVo resVo : editList){
                this.delOneSql(resVo.getResourceId(), sqlList, objectList);
                this.createOneSql(resVo, sqlList, objectList);
            }
        }
    }

    /**
     * 新建数据源sql
     */
    private void createDsSql(ResDealVo.DsVo dsVo, List<String> sqlList, List<Object[]> objectList){
        // A data source whose type is neither 1 nor 2 adds no statements here.
        if(RBS_TYPE_DB.equals(dsVo.getType())){
            this.createDbDsSql(dsVo, sqlList, objectList);
        } else if (RBS_TYPE_INTERFACE.equals(dsVo.getType())){
            this.createInterfaceDsSql(dsVo, sqlList, objectList);
        }
    }

    /**
     * 新建数据库数据源sql
     */
    private void createDbDsSql(ResDealVo.DsVo dsVo, List<String> sqlList, List<Object[]> objectList){
        // C_RES_DATA_TYPE is bound to the literal 0, while the interface insert binds 1 to
        // C_DATASOURCE_TYPE and the protocol to C_RES_DATA_TYPE.
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,C_DB_USER,C_DB_PASS,C_DBMS_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?,?,?)";
        sqlList.add(sql);
        List<Object> objects = new ArrayList<>();
        objects.add(dsVo.getDsId());
        objects.add(dsVo.getDsName());
        objects.add(dsVo.getUrl());
        objects.add(dsVo.getUsername());
        objects.add(dsVo.getPassword());
        objects.add(dsVo.getDbType());
        objects.add(0);
        // toArray returns a separate array, so clearing the list afterwards leaves the queued row
        // intact; the column helpers rely on this to reuse one list for every row.
        objectList.add(objects.toArray());
        objects.clear();

        //连接池参数sql
        this.createDbPoolParamSql(dsVo.getDsId(), sqlList, objectList);
    }

    /**
     * 连接池参数sql
     */
    private void createDbPoolParamSql(String dsId, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        String dbPoolParamSql = "insert into T_DBPOOL_PARAM (C_DSID) values (?)";
        sqlList.add(dbPoolParamSql);
        objects.add(dsId);
        objectList.add(objects.toArray());
        objects.clear();
    }

    /**
     * 新建接口数据源sql
     */
    private void createInterfaceDsSql(ResDealVo.DsVo dsVo, List<String> sqlList, List<Object[]> objectList){
        // Interface data sources get no user, password, database type or pool parameter row.
        String sql = "insert into T_OUTSIDE_DATASOURCE (C_ID,C_DATASOURCE_NAME,C_URL,C_DATASOURCE_TYPE,C_RES_DATA_TYPE) values (?,?,?,?,?)";
        sqlList.add(sql);
        List<Object> objects = new ArrayList<>();
        objects.add(dsVo.getDsId());
        objects.add(dsVo.getDsName());
        objects.add(dsVo.getUrl());
        objects.add(1);
        objects.add(dsVo.getProtocol());
        objectList.add(objects.toArray());
        objects.clear();
    }

    /**
     * 新建单个资源的sql
     */
    private void createOneSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        //新建本地表
        this.createLocalTableSql(resVo, sqlList, objectList);

        //新建本地表字段
        this.createLocalColumnSql(resVo, sqlList, objectList);

        //新建资源表
        this.createOutsideTableSql(resVo, sqlList, objectList);

        //新建资源字段
        this.createOutsideColumnSql(resVo, sqlList, objectList);

        //新建数据源字段映射
        this.createDataSourceMapSql(resVo, sqlList, objectList);
    }

    /**
     * 新建本地表sql
     */
    private void createLocalTableSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        // The insert names no columns, so its two values, resource id then name, depend on the
        // table's column order.
        String sql = "insert into T_SYSDATA_STRUCT values (?,?)";
        sqlList.add(sql);
        objects.add(resVo.getResourceId());
        objects.add(resVo.getName());
        objectList.add(objects.toArray());
        objects.clear();
    }

    /**
     * 新建本地字段sql
     */
    private void createLocalColumnSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        boolean isDb = RBS_TYPE_DB.equals(resVo.getType());
        List<ResDealVo.ResFieldsVo> columnsBeanList = resVo.getResourceFields();
        // A null or empty field list adds no column rows, leaving only the table row for this
        // resource.
        if (!CollectionUtils.isEmpty(columnsBeanList)){
            for(ResDealVo.ResFieldsVo columnsBean : columnsBeanList){
                String sql = "insert into T_SYSDATA_STRUCT_COLUMN (C_BM,C_ZD,C_ZDM,C_LX) values (?,?,?,?)";
                sqlList.add(sql);
                objects.add(resVo.getResourceId());
                // DB resources store the lowercased English name, as do createOutsideColumnSql and
                // createDataSourceMapSql, so the three tables agree on the name of each field; a
                // null English name on a DB resource throws and fails the whole request.
                if(isDb){
                    objects.add(columnsBean.getFieldEnName().toLowerCase());
                } else {
                    objects.add(columnsBean.getFieldEnName());
                }
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objectList.add(objects.toArray());
                objects.clear();
            }
        }
    }

    /**
     * 新建资源表sql
     */
    private void createOutsideTableSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        String sql = "insert into T_OUTSIDE_DATASTRUCT (C_ID,C_DATASTRUCT_NAME,C_DATASOURCE_ID,C_DATAOBJECT,C_OWNER," +
                "C_ENABLE,N_PAGE,C_DATAOBJECT_TYPE,C_DATASTRUCT_DESC) values (?,?,?,?,?,?,?,?,?)";
        sqlList.add(sql);
        objects.add(resVo.getResourceId());
        objects.add(resVo.getName());
        objects.add(resVo.getDsId());
        // Extension info is required here: if it is null, the call throws. It also supplies the
        // owner, C_ENABLE (from the supported operation type) and N_PAGE.
        objects.add(resVo.getResExtInfo().getDataObjId());
        objects.add(resVo.getResExtInfo().getOwner());
        objects.add(resVo.getResExtInfo().getSupportOpType());
        objects.add(resVo.getResExtInfo().getnPage());
        // C_DATAOBJECT_TYPE is the string "0" for DB resources and "6" for interface resources.
        if (RBS_TYPE_DB.equals(resVo.getType())){
            objects.add(String.valueOf(0));
        } else if(RBS_TYPE_INTERFACE.equals(resVo.getType())){
            objects.add(String.valueOf(6));
        }
        objects.add(resVo.getDescription());
        objectList.add(objects.toArray());
        objects.clear();
    }

    /**
     * 新建资源字段sql
     */
    private void createOutsideColumnSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        boolean isDb = RBS_TYPE_DB.equals(resVo.getType());
        if (!CollectionUtils.isEmpty(resVo.getResourceFields())){
            for (ResDealVo.ResFieldsVo columnsBean : resVo.getResourceFields()){
                String sql = "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID,C_NAME,C_COMMENT,C_DATATYPE,N_SORT,C_SELECT_CONDITION) values (?,?,?,?,?,?)";
                sqlList.add(sql);
                objects.add(resVo.getResourceId());
                if(isDb){
                    objects.add(columnsBean.getFieldEnName().toLowerCase());
                } else {
                    objects.add(columnsBean.getFieldEnName());
                }
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objects.add(columnsBean.getSort());
                objects.add(columnsBean.getConditions());
                objectList.add(objects.toArray());
                objects.clear();
            }
        }
    }

    /**
     * 新建字段映射关系sql
     */
    private void createDataSourceMapSql(ResDealVo.ResVo resVo, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        boolean isDb = RBS_TYPE_DB.equals(resVo.getType());
        List<ResDealVo.ResFieldsVo> columnsBeanList = resVo.getResourceFields();
        if (!CollectionUtils.isEmpty(columnsBeanList)){
            for(ResDealVo.ResFieldsVo columnsBean : columnsBeanList){
                String sql = "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID,C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_OUTSIDE_COLUMN,C_LOCAL_CNNAME,C_OUT_CNNAME) values (?,?,?,?,?,?)";
                sqlList.add(sql);
                // Both sides of the mapping use the same resource id, English field name and
                // Chinese name, so each field maps onto itself; delOneSql removes these rows by
                // the local id alone.
                objects.add(resVo.getResourceId());
                objects.add(resVo.getResourceId());
                if(isDb){
                    objects.add(columnsBean.getFieldEnName().toLowerCase());
                    objects.add(columnsBean.getFieldEnName().toLowerCase());
                } else {
                    objects.add(columnsBean.getFieldEnName());
                    objects.add(columnsBean.getFieldEnName());
                }
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldCnName());
                objectList.add(objects.toArray());
                objects.clear();
            }
        }
    }

    /**
     * 构建删除sql
     */
    private void buildDelSql(String dsId, List<String> sqlList, List<Object[]> objectList){
        this.delDsSql(dsId, sqlList, objectList);
        // The resource ids come from the named query sql_rbs_apis while the batch is still being
        // built, before any of its deletes run; an empty result leaves only the two data source
        // deletes.
        List<String> resIdList = hu.getBeansByNamedHql("sql_rbs_apis", new Object[]{dsId});
        for (String resId : resIdList) {
            this.delOneSql(resId, sqlList, objectList);
        }
    }

    /**
     * 删除数据源sql
     */
    private void delDsSql(String dsId, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        // The pool parameter delete is also queued for interface data sources, for which
        // createInterfaceDsSql inserted no such row.
        String sql1 = "delete from T_OUTSIDE_DATASOURCE where C_ID = ? ";

        sqlList.add(sql1);
        objects.add(dsId);
        objectList.add(objects.toArray());
        objects.clear();

        String sql2 = "delete from T_DBPOOL_PARAM where C_DSID = ? ";

        sqlList.add(sql2);
        objects.add(dsId);
        objectList.add(objects.toArray());
        objects.clear();
    }

    /**
     * 删除单个资源的sql
     */
    private void delOneSql(String resId, List<String> sqlList, List<Object[]> objectList){
        List<Object> objects = new ArrayList<>();
        // Removes rows from the same five tables that createOneSql inserts into, each keyed by the
        // resource id, in the same order as the inserts.
        String sql1 = "delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = ?";

        sqlList.add(sql1);
        objects.add(resId);
        objectList.add(objects.toArray());
        objects.clear();

        String sql2 = "delete from T_SYSDATA_STRUCT_COLUMN where C_BM = ?";
        sqlList.add(sql2);
        objects.add(resId);
        objectList.add(objects.toArray());
        objects.clear();

        String sql3 = "delete from T_OUTSIDE_DATASTRUCT where C_ID = ?";
        sqlList.add(sql3);
        objects.add(resId);
        objectList.add(objects.toArray());
        objects.clear();

        String sql4 = "delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = ?";
        sqlList.add(sql4);
        objects.add(resId);
        objectList.add(objects.toArray());
        objects.clear();

        String sql5 = "delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = ?";
        sqlList.add(sql5);
        objects.add(resId);
        objectList.add(objects.toArray());
        objects.clear();
    }

}
