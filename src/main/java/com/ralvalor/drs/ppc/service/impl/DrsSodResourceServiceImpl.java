/*
 * Turns a resource registration request into one batch of parameterised SQL statements and runs
 * that batch through HibernateUtil. register picks a builder by the resource type. Each builder
 * appends inserts for the local structure, the local columns, the outside structure, the outside
 * columns and the field map into two parallel lists. Those lists are copied into arrays, executed
 * in one call, and then the DRS cache is cleared. modify first runs a batch of deletes keyed on
 * the resource and then calls register to insert every row again. Any failure, including a -1
 * result from the executor, surfaces as an SbmaException that carries only the message.
 */
package com.ralvalor.drs.ppc.service.impl;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.ppc.bean.SodResourceBean;
import com.ralvalor.drs.ppc.common.PPCConst;
import com.ralvalor.drs.ppc.exception.SbmaException;
import com.ralvalor.drs.ppc.service.DrsSodResourceService;
import com.ralvalor.drs.service.DrsCacheService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DrsSodResourceServiceImpl implements DrsSodResourceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrsSodResourceServiceImpl.class);

    /**
     * Cleared only after the insert batch in register returns a result other than -1, so a failed
     * batch leaves the cache as it was.
     */
    @Autowired
    private DrsCacheService drsCacheService;

    /**
     * Runs a whole statement array with a matching parameter array in one call; this class treats
     * a return of -1 as failure.
     */
    @Autowired
    private HibernateUtil hibernateUtil;

    /**
     * Builds every insert for the resource, executes the statements together and clears the cache.
     * Every exception, including a NullPointerException from missing resource data, is rethrown as
     * SbmaException.
     */
    @Override
    public void register(SodResourceBean sodResourceBean) {

        try {

            // Type 1 goes to createDbMapSql, 2 to createInterfaceMapSql, 3 to createDragonMapSql
            // and 4 to createSixOneMapSql.
            int type = sodResourceBean.getResource().getType();

            // Parallel lists: the statement at index i in sqlList binds the parameter array at
            // index i in objectList. Every builder adds to both lists together, so the indexes
            // stay aligned.
            List<String> sqlList = new ArrayList<>();
            List<Object[]> objectList = new ArrayList<>();

            switch (type) {
                case 1:
                    createDbMapSql(sodResourceBean.getResource(), sqlList, objectList);
                    break;
                case 2:
                    createInterfaceMapSql(sodResourceBean.getResource(), sqlList, objectList);
                    break;
                case 3:
                    createDragonMapSql(sodResourceBean.getResource(), sqlList, objectList);
                    break;
                case 4:
                    createSixOneMapSql(sodResourceBean.getResource(), sqlList, objectList);
                    break;
                // Any other type leaves both lists empty, so the executor is called with empty
                // arrays and the cache is still cleared.
                default:
                    break;
            }

            // Copies each parameter row into a ragged Object[][]. Each row keeps its own length,
            // which equals its statement's placeholder count, for example 2 for T_SYSDATA_STRUCT
            // and 8 or 9 for T_OUTSIDE_DATASTRUCT.
            Object[][] objectArray = new Object[objectList.size()][];
            if (!CollectionUtils.isEmpty(objectList)) {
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
            for (int i = 0; i < sqlList.size(); i++) {
                sqlArray[i] = sqlList.get(i);
            }

            // The guard skips the JSON serialisation of both lists when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("@资源创建类型：{}的执行sql:{}", sodResourceBean.getResource().getType(), JSON.toJSONString(sqlList));
                LOGGER.debug("@资源创建类型：{}的参数:{}", sodResourceBean.getResource().getType(), JSON.toJSONString(objectArray));
            }

            // All inserts for the resource go to the executor in this single call.
            int num = hibernateUtil.executeOriginalitySql(sqlArray, objectArray);

            if (num == -1) {
                throw new SbmaException("executeOriginalitySql fail");
            }

            //清除drs内存缓存
            drsCacheService.clearDrsCache();
        } catch (Exception e) {
            // The message is kept but the original exception is not attached, so the stack trace
            // of the cause is lost here. SbmaException raised above is wrapped again with the same
            // message.
            throw new SbmaException(e.getMessage());
        }
    }

    /**
     * Replaces a registered resource by deleting its rows in every mapped table and then inserting
     * them afresh from the bean.
     */
    @Override
    public void modify(SodResourceBean sodResourceBean) {

        //1、删除drs资源相关表数据
        //2、再创建一次资源

        try {

            List<String> sqlList = new ArrayList<>();
            List<Object[]> objectList = new ArrayList<>();

            // For type 3 the outside-structure id is built as resourceId + ".." + dataObjNo, for
            // example "R1" and "7" give "R1..7". The deletes must use that same composite key to
            // find the rows.
            boolean isDragon = 3 == sodResourceBean.getResource().getType();

            // The deletes run as their own batch before register builds every row again, so the
            // two steps are separate calls. A delete result of -1 raises here before register
            // runs.
            delDrsMapSql(sodResourceBean, sqlList, objectList, isDragon);

            // Same ragged copy as in register. The delete rows each hold one parameter.
            Object[][] objectArray = new Object[objectList.size()][];
            if (!CollectionUtils.isEmpty(objectList)) {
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
            for (int i = 0; i < sqlList.size(); i++) {
                sqlArray[i] = sqlList.get(i);
            }

            int num = hibernateUtil.executeOriginalitySql(sqlArray, objectArray);

            if (num == -1) {
                throw new SbmaException("executeOriginalitySql fail");
            }

            // register decides which rows to insert from the type now on the bean. Its own
            // SbmaException is caught below and wrapped once more.
            register(sodResourceBean);
        } catch (Exception e) {
            throw new SbmaException(e.getMessage());
        }

    }

    /**
     * Type 1 builder. English field names are lowercased in every column row it writes, and
     * localColumnMapSql lowercases the local columns for this type as well. The outside-structure
     * row includes C_OWNER but no C_DATAOBJECT_TYPE.
     */
    private void createDbMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        // One reusable buffer. toArray copies its contents into a new array, so clear() after each
        // row does not change rows already added to objectList.
        List<Object> objects = new ArrayList<>();

        // drs_本地结构映射表
        localTableMapSql(sodResource, sqlList, objectList);

        // drs_本地结构字段表
        localColumnMapSql(sodResource, sqlList, objectList);

        // drs_外部数据结构表
        String sql1 = "insert into T_OUTSIDE_DATASTRUCT (C_ID,C_DATASTRUCT_NAME," +
                "C_DATASOURCE_ID,C_DATAOBJECT,C_OWNER" +
                ",C_ENABLE,N_PAGE,C_DATASTRUCT_DESC)  values (?,?,?,?,?,?,?,?)";

        // The order of the values must follow the column list in sql1: id, name, datasource id,
        // data object, owner, enable, page, description.
        objects.add(sodResource.getResourceId());
        objects.add(sodResource.getName());
        objects.add(sodResource.getDsId());
        objects.add(sodResource.getResourceExtension().getDataObjId());
        objects.add(sodResource.getResourceExtension().getOwner());
        objects.add(sodResource.getResourceExtension().getSupportOpType());
        objects.add(sodResource.getResourceExtension().getnPage());
        objects.add(sodResource.getDescription());
        sqlList.add(sql1);
        objectList.add(objects.toArray());
        objects.clear();

        // drs_外部数据结构字段表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {

                String sql2 = "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID," +
                        "C_NAME,C_COMMENT,C_DATATYPE" +
                        ",N_SORT,C_SELECT_CONDITION)  values (?,?,?,?,?,?)";
                sqlList.add(sql2);
                objects.add(sodResource.getResourceId());
                // A null English field name throws NullPointerException here, and register
                // rethrows it as SbmaException.
                objects.add(columnsBean.getFieldEnName().toLowerCase());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objects.add(columnsBean.getSort());
                objects.add(columnsBean.getConditions());
                objectList.add(objects.toArray());
                objects.clear();

            }
        }

        // drs_数据结构字段映射表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {
                String sql3 = "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID" +
                        ",C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_LOCAL_CNNAME" +
                        ",C_OUTSIDE_COLUMN,C_OUT_CNNAME)  values (?,?,?,?,?,?)";
                sqlList.add(sql3);
                objects.add(sodResource.getResourceId());
                objects.add(sodResource.getResourceId());
                objects.add(columnsBean.getFieldEnName().toLowerCase());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldEnName().toLowerCase());
                objects.add(columnsBean.getFieldCnName());

                objectList.add(objects.toArray());
                objects.clear();

            }
        }
    }

    /**
     * Type 2 builder. Unlike type 1 it writes no owner, takes the description from the extension's
     * getDesc, fixes the data object type and keeps field names in their given case.
     */
    private void createInterfaceMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        List<Object> objects = new ArrayList<>();

        // drs_本地结构映射表
        localTableMapSql(sodResource, sqlList, objectList);

        // drs_本地结构字段表
        localColumnMapSql(sodResource, sqlList, objectList);

        // drs_外部数据结构表
        String sql1 = "insert into T_OUTSIDE_DATASTRUCT (C_ID" +
                ",C_DATASTRUCT_NAME,C_DATASOURCE_ID,C_DATAOBJECT" +
                ",C_ENABLE,N_PAGE,C_DATASTRUCT_DESC,C_DATAOBJECT_TYPE)  values (?,?,?,?,?,?,?,?)";

        objects.add(sodResource.getResourceId());
        objects.add(sodResource.getName());
        objects.add(sodResource.getDsId());
        objects.add(sodResource.getResourceExtension().getDataObjId());
        objects.add(sodResource.getResourceExtension().getSupportOpType());
        objects.add(sodResource.getResourceExtension().getnPage());
        objects.add(sodResource.getResourceExtension().getDesc());
        // C_DATAOBJECT_TYPE is bound as the string "6", not as an int.
        objects.add(String.valueOf(6));
        sqlList.add(sql1);
        objectList.add(objects.toArray());
        objects.clear();

        // drs_外部数据结构字段表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {

                String sql2 = "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID," +
                        "C_NAME,C_COMMENT,C_DATATYPE" +
                        ",N_SORT,C_SELECT_CONDITION)  values (?,?,?,?,?,?)";
                sqlList.add(sql2);
                objects.add(sodResource.getResourceId());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objects.add(columnsBean.getSort());
                objects.add(columnsBean.getConditions());
                objectList.add(objects.toArray());
                objects.clear();

            }
        }

        // drs_数据结构字段映射表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            // Identity mapping, as for type 1, but without lowercasing, to match the case used in
            // the column rows above.
            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {
                String sql3 = "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID" +
                        ",C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_LOCAL_CNNAME" +
                        ",C_OUTSIDE_COLUMN,C_OUT_CNNAME)  values (?,?,?,?,?,?)";
                sqlList.add(sql3);
                objects.add(sodResource.getResourceId());
                objects.add(sodResource.getResourceId());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());

                objectList.add(objects.toArray());
                objects.clear();

            }
        }
    }

    /**
     * Type 4 builder. The data object, data object type and owner depend on the extension's
     * handler, N_PAGE is fixed, and column rows carry no sort.
     */
    private void createSixOneMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        List<Object> objects = new ArrayList<>();

        // drs_本地结构映射表
        localTableMapSql(sodResource, sqlList, objectList);

        // drs_本地结构字段表
        localColumnMapSql(sodResource, sqlList, objectList);

        // drs_外部数据结构表
        String sql1 = "insert into T_OUTSIDE_DATASTRUCT (C_ID,C_DATASTRUCT_NAME," +
                "C_DATASOURCE_ID,C_DATAOBJECT,C_OWNER" +
                ",C_ENABLE,N_PAGE,C_DATASTRUCT_DESC,C_DATAOBJECT_TYPE)  values (?,?,?,?,?,?,?,?,?)";

        //dataObject数据对象 owner数据拥有者 dataObjectType数据对象类型
        String dataObject = "com.ralvalor.drs.workflow.business.traffice6in1.TrafficControl6in1Adapter";
        // Defaults used unless the handler is "2": the first adapter class, type 3, and the
        // service code alone as owner.
        int dataObjectType = 3;
        String owner = sodResource.getResourceExtension().getServiceCode();
        // When the handler is "2", the owner joins two codes with a comma, for example service
        // code "S01" and authorize code "A9" give "S01,A9".
        if (String.valueOf(2).equals(sodResource.getResourceExtension().getHandler())) {
            dataObject = "com.ralvalor.drs.business.zz.jglhy.JglhyBusiness";
            dataObjectType = 4;
            owner = sodResource.getResourceExtension().getServiceCode() + "," + sodResource.getResourceExtension().getAuthorizeCode();
        }

        objects.add(sodResource.getResourceId());
        objects.add(sodResource.getName());
        objects.add(sodResource.getDsId());
        objects.add(dataObject);
        objects.add(owner);
        objects.add(sodResource.getResourceExtension().getSupportOpType());
        // N_PAGE is the int 1 for every resource of this type.
        objects.add(1);
        objects.add(sodResource.getDescription());
        objects.add(dataObjectType);
        sqlList.add(sql1);
        objectList.add(objects.toArray());
        objects.clear();

        // drs_外部数据结构字段表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {

                // Five columns, with no N_SORT. The select condition is always bound as the string
                // "1".
                String sql2 = "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID," +
                        "C_NAME,C_COMMENT,C_DATATYPE" +
                        ",C_SELECT_CONDITION)  values (?,?,?,?,?)";
                sqlList.add(sql2);
                objects.add(sodResource.getResourceId());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objects.add(String.valueOf(1));
                objectList.add(objects.toArray());

                objects.clear();

            }
        }

        // drs_数据结构字段映射表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {
                String sql3 = "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID" +
                        ",C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_LOCAL_CNNAME" +
                        ",C_OUTSIDE_COLUMN,C_OUT_CNNAME)  values (?,?,?,?,?,?)";
                sqlList.add(sql3);
                objects.add(sodResource.getResourceId());
                objects.add(sodResource.getResourceId());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());

                objectList.add(objects.toArray());
                objects.clear();

            }
        }
    }

    /**
     * Type 3 builder. The outside structure and its columns are keyed by resourceId + ".." +
     * dataObjNo, while the local tables and the map's local side keep the plain resourceId.
     */
    private void createDragonMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        List<Object> objects = new ArrayList<>();

        // drs_本地结构映射表
        localTableMapSql(sodResource, sqlList, objectList);

        // drs_本地结构字段表
        localColumnMapSql(sodResource, sqlList, objectList);

        // drs_外部数据结构表
        String sql4 = "insert into T_OUTSIDE_DATASTRUCT (C_ID,C_DATASTRUCT_NAME," +
                "C_DATASOURCE_ID,C_DATAOBJECT,C_OWNER" +
                ",C_ENABLE,N_PAGE,C_DATASTRUCT_DESC,C_DATAOBJECT_TYPE)  values (?,?,?,?,?,?,?,?,?)";

        // Composite id, for example resourceId "R1" with dataObjNo "7" gives "R1..7". delDrsMapSql
        // builds the same string when isDragon is true.
        objects.add(sodResource.getResourceId() + ".." + sodResource.getResourceExtension().getDataObjNo());
        objects.add(sodResource.getName());
        objects.add(sodResource.getDsId());

        String dataObject = "com.ralvalor.drs.workflow.business.dragon.DragonWSAdapter";
        int dataObjectType = 2;

        // A handler equal to PPC_DRAGON_HANDLER_2 switches to the second class and data object
        // type 4 in place of 2.
        if (PPCConst.PPC_DRAGON_HANDLER_2.equals(sodResource.getResourceExtension().getHandler())) {
            dataObject = "com.ralvalor.drs.business.xa.DragonSoft";
            dataObjectType = 4;
        }
        objects.add(dataObject);
        // For this type C_OWNER receives the extension's servicesId.
        objects.add(sodResource.getResourceExtension().getServicesId());
        objects.add(sodResource.getResourceExtension().getSupportOpType());

        objects.add(1);
        objects.add(sodResource.getDescription());
        objects.add(dataObjectType);
        sqlList.add(sql4);
        objectList.add(objects.toArray());
        objects.clear();

        // drs_外部数据结构字段表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {

                String sql5 = "insert into T_OUTSIDE_DATASTRUCT_COLUMN (C_OBJECT_ID," +
                        "C_NAME,C_COMMENT,C_DATATYPE" +
                        ",C_SELECT_CONDITION)  values (?,?,?,?,?)";
                sqlList.add(sql5);
                objects.add(sodResource.getResourceId() + ".." + sodResource.getResourceExtension().getDataObjNo());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldType());
                objects.add(String.valueOf(1));
                objectList.add(objects.toArray());

                objects.clear();

            }
        }

        // drs_数据结构字段映射表
        if (!CollectionUtils.isEmpty(sodResource.getResourceFields())) {

            for (SodResourceBean.SodResourceField columnsBean : sodResource.getResourceFields()) {
                String sql6 = "insert into T_DATASOURCE_MAP (C_LOCAL_OBJECT_ID" +
                        ",C_OUTSIDE_OBJECT_ID,C_LOCAL_COLUMN,C_LOCAL_CNNAME" +
                        ",C_OUTSIDE_COLUMN,C_OUT_CNNAME)  values (?,?,?,?,?,?)";
                sqlList.add(sql6);
                // The local id is plain and the outside id is composite. This is why delDrsMapSql
                // deletes map rows by C_LOCAL_OBJECT_ID without any type branch.
                objects.add(sodResource.getResourceId());
                objects.add(sodResource.getResourceId() + ".." + sodResource.getResourceExtension().getDataObjNo());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());
                objects.add(columnsBean.getFieldEnName());
                objects.add(columnsBean.getFieldCnName());

                objectList.add(objects.toArray());
                objects.clear();

            }
        }
    }


    /**
     * Inserts without a column list, so the two values bind positionally to the first two columns
     * of T_SYSDATA_STRUCT. delDrsMapSql deletes this row by C_LOCAL_TABLENAME using the same
     * resourceId.
     */
    private void localTableMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        List<Object> objects = new ArrayList<>();

        String sql = "insert into T_SYSDATA_STRUCT  values (?,?)";

        objects.add(sodResource.getResourceId());
        objects.add(sodResource.getName());

        sqlList.add(sql);

        objectList.add(objects.toArray());

    }

    /**
     * Adds one local column row per field, keyed by resourceId in C_BM, which delDrsMapSql also
     * deletes by. A null or empty field list adds nothing.
     */
    private void localColumnMapSql(SodResourceBean.SodResource sodResource
            , List<String> sqlList, List<Object[]> objectList) {

        List<Object> objects = new ArrayList<>();

        // Only type 1 lowercases field names, so these rows match the lowercased names written by
        // createDbMapSql. Other types keep the case as given.
        boolean isDb = 1 == sodResource.getType();

        List<SodResourceBean.SodResourceField> columnsBeanList = sodResource.getResourceFields();

        if (!CollectionUtils.isEmpty(columnsBeanList)) {

            for (SodResourceBean.SodResourceField columnsBean : columnsBeanList) {

                String sql = "insert into T_SYSDATA_STRUCT_COLUMN (C_BM" +
                        ",C_ZD,C_ZDM,C_LX)  values (?,?,?,?)";

                sqlList.add(sql);

                objects.add(sodResource.getResourceId());

                if (isDb) {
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
     * Appends five single-parameter deletes, one for each table the builders insert into.
     */
    private void delDrsMapSql(SodResourceBean sodResourceBean
            , List<String> sqlList, List<Object[]> objectList
            , boolean isDragon) {

        List<Object> objects = new ArrayList<>();

        //t_sysdata_struct （资源登记信息表）
        String sql1 = "delete from T_SYSDATA_STRUCT where C_LOCAL_TABLENAME = ? ";
        sqlList.add(sql1);
        objects.add(sodResourceBean.getResource().getResourceId());
        objectList.add(objects.toArray());
        objects.clear();

        //t_sysdata_struct_column （资源字段表）
        String sql2 = "delete from T_SYSDATA_STRUCT_COLUMN where c_bm = ? ";
        sqlList.add(sql2);
        objects.add(sodResourceBean.getResource().getResourceId());
        objectList.add(objects.toArray());
        objects.clear();

        //t_outside_datastruct （外部数据结构表）
        String sql3 = "delete from T_OUTSIDE_DATASTRUCT where c_id = ? ";
        sqlList.add(sql3);
        // Outside rows of type 3 were inserted under the composite id, so the plain resourceId
        // would match none of them.
        if (isDragon) {
            objects.add(sodResourceBean.getResource().getResourceId() + ".." + sodResourceBean.getResource().getResourceExtension().getDataObjNo());
        } else {
            objects.add(sodResourceBean.getResource().getResourceId());
        }
        objectList.add(objects.toArray());
        objects.clear();

        //T_OUTSIDE_DATASTRUCT_COLUMN 外部数据结构字段表
        String sql4 = "delete from T_OUTSIDE_DATASTRUCT_COLUMN where C_OBJECT_ID = ? ";
        sqlList.add(sql4);
        if (isDragon) {
            objects.add(sodResourceBean.getResource().getResourceId() + ".." + sodResourceBean.getResource().getResourceExtension().getDataObjNo());
        } else {
            objects.add(sodResourceBean.getResource().getResourceId());
        }
        objectList.add(objects.toArray());
        objects.clear();


        //T_DATASOURCE_MAP 数据结构字段映射表
        String sql5 = "delete from T_DATASOURCE_MAP where C_LOCAL_OBJECT_ID = ? ";
        sqlList.add(sql5);
        objects.add(sodResourceBean.getResource().getResourceId());
        objectList.add(objects.toArray());
        objects.clear();
    }

}
