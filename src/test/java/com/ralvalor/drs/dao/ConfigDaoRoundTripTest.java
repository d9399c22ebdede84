/*
 * Drives the program's DAO beans against MariaDB, taken from the root context of the in-process
 * server, which startProgram brings up before any test. Each test covers one configuration area:
 * local tables and columns, outside sources with their objects and mappings, and dictionaries with
 * their items. It creates rows whose names carry SUFFIX, then checks reads, updates and the
 * cascades or refusals on delete. A finally block removes whatever was created, even after a
 * failed assertion.
 */
package com.ralvalor.drs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.drs.DrsTestServer;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.LocalTableColumn;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.util.BeanUtils;

/** One round trip per configuration area through the program's DAO beans of the in-process server, on MariaDB. */
public class ConfigDaoRoundTripTest {

    /**
     * The nanosecond clock in base 36 (1295 gives "zz") keeps table, source and dictionary names
     * from clashing with rows left over from earlier runs.
     */
    private static final String SUFFIX = Long.toString(System.nanoTime(), 36);

    @BeforeClass
    public static void startProgram() throws Exception {
        DrsTestServer.start(); // the DAO beans live in its root context
    }

    /**
     * Builds a VARCHAR local column with only the table, English name and Chinese name set, which
     * is all these tests need.
     */
    private static LocalTableColumn column(String table, String en, String cn) {
        LocalTableColumn c = new LocalTableColumn();
        c.setTableName(table);
        c.setFieldEnName(en);
        c.setFieldCnName(cn);
        c.setFieldType("VARCHAR");
        return c;
    }

    /**
     * Links one local field to one field of an outside object, where the outside object is named
     * by its id.
     */
    private static FieldMapping mapping(String local, String localField, String outId, String outField) {
        FieldMapping fm = new FieldMapping();
        fm.setLocalTableName(local);
        fm.setLocalField(localField);
        fm.setOutObjectId(outId);
        fm.setOutField(outField);
        return fm;
    }

    private static List<String> names(List<LocalTable> tables) {
        return tables.stream().map(LocalTable::getName).collect(Collectors.toList());
    }

    @Test
    public void localTableWithColumns() {
        LocalTableDao lt = DaoService.getLocalTableDao();
        LocalColumnDao lc = DaoService.getLocalColumnDao();
        FieldMappingDao fmDao = DaoService.getFieldMappingDao();
        String name = "t_dao_lt_" + SUFFIX;
        // The second name starts with the first, to check that lookups by exact name do not also
        // return the longer one.
        String longer = name + "x";
        try {
            for (String n : new String[] {name, longer}) {
                LocalTable t = new LocalTable();
                t.setName(n);
                t.setComment("人员 " + n);
                assertTrue(lt.addTable(t));
            }
            assertTrue(lc.addColumns(new LocalTableColumn[] {column(name, "xm", "姓名"), column(name, "xb", "性别")}));

            assertTrue(names(lt.getAllTables()).containsAll(Arrays.asList(name, longer)));
            // The upper-cased name still finds both tables, so this lookup ignores case and
            // matches by prefix. Both tables come back in the order name, then longer.
            assertEquals(Arrays.asList(name, longer), names(lt.getLocTableLikeName(name.toUpperCase())));
            assertEquals("人员 " + name, lt.getTable(name).getComment());
            // the names are matched whole: "name" must not bring "namex" with it
            assertEquals(Arrays.asList(name), names(lt.getTablesByLocalTableName(Arrays.asList(name, "t_dao_none_" + SUFFIX))));
            assertEquals(2, lc.getTableColumns(name).size());
            assertEquals("姓名", lc.getLocalColumn(name, "xm").getFieldCnName());

            LocalTable t = lt.getTable(name);
            t.setComment("人员基本信息");
            assertTrue(lt.updateTable(t));
            assertTrue(lc.updateColumn(column(name, "xm", "姓名全称")));
            assertEquals("人员基本信息", lt.getTable(name).getComment());
            assertEquals("姓名全称", lc.getLocalColumn(name, "xm").getFieldCnName());

            // a column goes with its mapping, the table with all its columns and mappings
            assertTrue(fmDao.addFieldMapping(mapping(name, "xm", "ds..ext", "XM")) > 0);
            assertTrue(fmDao.addFieldMapping(mapping(name, "xb", "ds..ext", "XB")) > 0);
            // Deleting column xb also removes its mapping, while the mapping of xm survives.
            assertTrue(lc.delColumn(lc.getLocalColumn(name, "xb")));
            assertNull(lc.getLocalColumn(name, "xb"));
            assertNull(fmDao.getFieldMap(name, "xb"));
            assertEquals("XM", fmDao.getFieldMap(name, "xm").getOutField());
            // Dropping the table removes its columns and remaining mappings but leaves the table
            // with the longer name alone.
            assertTrue(lt.deleteTable(name));
            assertNull(lt.getTable(name));
            assertTrue(lc.getTableColumns(name).isEmpty());
            assertNull(fmDao.getFieldMap(name, "xm"));
            assertNotNull(lt.getTable(longer));
        } finally {
            // The results are ignored here, since the body may already have deleted the tables.
            lt.deleteTable(name);
            lt.deleteTable(longer);
        }
    }

    @Test
    public void outsideSourceTableColumnsAndMapping() {
        OutsideDsDao dsDao = DaoService.getDataSourceDao();
        OutsideTableDao otDao = DaoService.getOutTableDao();
        OutsideColumnDao ocDao = DaoService.getOutColumnDao();
        FieldMappingDao fmDao = DaoService.getFieldMappingDao();
        LocalTableDao ltDao = DaoService.getLocalTableDao();
        String local = "t_dao_map_" + SUFFIX;
        OutsideDataSource ds = new OutsideDataSource();
        ds.setDsName("dao ds " + SUFFIX);
        ds.setDbType(DBConnectionPool.DB_TYPE_MYSQL);
        ds.setIp("127.0.0.1");
        ds.setPort(3306);
        ds.setDbName("drs_ext_dao");
        // add returns the stored source with its generated id, which every later call uses.
        ds = dsDao.add(ds);
        assertNotNull(ds);
        String dsId = ds.getId();
        // Outside object ids are the source id, "..", then the object name. The substring below
        // recovers the name: "7..ext_slow" gives "ext_slow".
        String slow = dsId + "..ext_slow";
        String fast = dsId + "..ext_fast";
        try {
            OutsideDataSource read = dsDao.getDS(dsId);
            // The JDBC URL is built from the ip, port and database name, with Unicode and UTF-8
            // parameters appended.
            assertEquals("jdbc:mysql://127.0.0.1:3306/drs_ext_dao?useUnicode=true&characterEncoding=UTF-8", read.getUrl());
            assertEquals("drs_ext_dao", read.getDbName());
            assertEquals(3306, read.getPort());
            // Looking up the source also yields a connection pool for it, with a maximum of 10
            // active connections.
            assertEquals(10, dsDao.getDbPoolByDsId(dsId).getMaxActiveSize());

            // The post-decrement gives slow a priority of 2 and fast a priority of 1.
            int priority = 2;
            for (String id : new String[] {slow, fast}) {
                OutsideTable ot = new OutsideTable();
                ot.setId(id);
                ot.setOutdsId(dsId);
                ot.setOutDataObject(id.substring(dsId.length() + 2));
                ot.setDsPriority(priority--);
                // The add returns null on success and an error message when the same object is
                // added a second time.
                assertNull(otDao.addOutsideTable(ot));
                assertEquals("当前数据源下已存在此外部表", otDao.addOutsideTable(ot));
                OutsideTableColumn oc = new OutsideTableColumn();
                oc.setOutDataObjectId(id);
                oc.setFieldEnName("XM");
                oc.setFieldCnName("姓名(外)");
                // Adding a column also returns null on success.
                assertNull(ocDao.add(oc));
            }
            assertEquals(2, otDao.getOutTablesForDsid(dsId).size());
            assertEquals("姓名(外)", ocDao.get(fast, "XM").getFieldCnName());

            LocalTable lt = new LocalTable();
            lt.setName(local);
            assertTrue(ltDao.addTable(lt));
            DaoService.getLocalColumnDao().addColumn(column(local, "XM", "姓名"));
            assertTrue(fmDao.addFieldMapping(mapping(local, "XM", slow, "XM")) > 0);
            assertTrue(fmDao.addFieldMapping(mapping(local, "XM", fast, "XM")) > 0);

            // the workflow takes the first available outside object: the one of smaller priority value
            List<OutsideTable> avail = fmDao.getAvailableOutDS(local);
            assertEquals(Arrays.asList(fast, slow), Arrays.asList(avail.get(0).getId(), avail.get(1).getId()));
            assertEquals(2, fmDao.getOutsideTable(local).size());
            List<FieldMapping> ex = fmDao.getFieldMappingEx(local, fast);
            assertEquals(1, ex.size());
            assertEquals("姓名", ex.get(0).getLocalFieldCnName());
            assertEquals("姓名(外)", ex.get(0).getOutFieldCnName());
            // The cache is looked up by the upper-cased local table name and the outside object
            // id. It maps the lower-cased local field, here "xm" from "XM", to the outside field.
            HashMap<String, String> fields = FieldsMapCache.getFieldsMap(local.toUpperCase(), fast, 0);
            assertEquals("XM", fields.get("xm"));

            // mapped objects and columns refuse deletion; a renamed outside column carries its mappings along
            assertFalse(otDao.deleteOutsideTable(fast));
            OutsideTableColumn oc = ocDao.get(fast, "XM");
            assertNotNull(ocDao.deleteColumn(oc.getId()));
            oc.setFieldEnName("XM2");
            // A successful update returns null, and the renamed outside field shows up in the
            // existing mapping.
            assertNull(ocDao.update(oc));
            assertEquals("XM2", fmDao.getFieldMappingEx(local, fast).get(0).getOutField());

            // Dropping the local table removes its mappings, so no outside object is available for
            // it any more, and fast can now be deleted.
            assertTrue(ltDao.deleteTable(local));
            assertTrue(fmDao.getAvailableOutDS(local).isEmpty());
            assertTrue(otDao.deleteOutsideTable(fast));
            assertTrue(otDao.getOutsideTable(fast).isEmpty());
            assertTrue(ocDao.getAllColumns(fast).isEmpty());
        } finally {
            // The outside objects are removed before the source, whose deletion is the only step
            // asserted here.
            ltDao.deleteTable(local);
            otDao.deleteOutsideTable(slow);
            otDao.deleteOutsideTable(fast);
            assertTrue(dsDao.del(dsId));
        }
        // Once the source is deleted, both the source and its pool lookup return null.
        assertNull(dsDao.getDS(dsId));
        assertNull(dsDao.getDbPoolByDsId(dsId));
    }

    @Test
    public void dictionaryWithItems() {
        // These DAOs are fetched by type from BeanUtils rather than through DaoService.
        DictManageDao dict = BeanUtils.getBean(DictManageDao.class);
        SelectDictDao select = BeanUtils.getBean(SelectDictDao.class);
        GydmTable a = new GydmTable();
        a.setName("字典A " + SUFFIX);
        GydmTable b = new GydmTable();
        b.setName("字典B " + SUFFIX);
        try {
            assertTrue(dict.addGydmTable(a));
            assertTrue(dict.addGydmTable(b));
            // addGydmTable writes the new id back into the object, and two adds in a row give
            // consecutive numeric ids.
            assertEquals(Long.parseLong(a.getId()) + 1, Long.parseLong(b.getId()));
            List<String> all = new ArrayList<String>();
            for (GydmTable g : select.getAllLocalDict()) {
                all.add(g.getId() + "=" + g.getName());
            }
            assertTrue(all.containsAll(Arrays.asList(a.getId() + "=" + a.getName(), b.getId() + "=" + b.getName())));

            List<GydmItem> items = new ArrayList<GydmItem>();
            // The values go in out of order. The first two are added as one batch and the third on
            // its own.
            for (String v : new String[] {"2", "1", "9"}) {
                GydmItem gi = new GydmItem();
                gi.setId(a.getId());
                gi.setItemValue(v);
                gi.setItemName("项" + v);
                items.add(gi);
            }
            assertTrue(dict.addGydmItems(items.subList(0, 2)));
            assertTrue(dict.addGydmItem(items.get(2)));
            GydmItem other = new GydmItem();
            other.setId(b.getId());
            other.setItemValue("1");
            other.setItemName("B项");
            assertTrue(dict.addGydmItem(other));

            // The items read back in item-value order, 1, 2, 9, whatever order they were added in.
            List<GydmItem> read = select.getLocalDict(a.getId());
            assertEquals(Arrays.asList("1", "2", "9"),
                    Arrays.asList(read.get(0).getItemValue(), read.get(1).getItemValue(), read.get(2).getItemValue()));
            read.get(0).setItemName("项一");
            assertTrue(dict.modifyGydmItem(read.get(0)));
            assertEquals("项一", dict.getAllGydmItemByTableId(a.getId()).get(0).getItemName());

            // deleting an item or a dictionary touches only that dictionary
            assertTrue(dict.deleteGydmItem(a.getId(), "1"));
            // Three items minus the deleted "1" leaves two.
            assertEquals(2, dict.getAllGydmItemByTableId(a.getId()).size());
            assertTrue(dict.deleteGydmTable(a.getId()));
            assertTrue(dict.getAllGydmItemByTableId(a.getId()).isEmpty());
            assertEquals("B项", dict.getAllGydmItemByTableId(b.getId()).get(0).getItemName());
        } finally {
            for (GydmTable g : new GydmTable[] {a, b}) {
                // A dictionary whose add failed has no id and is skipped.
                if (g.getId() != null) {
                    dict.deleteGydmTable(g.getId());
                }
            }
        }
    }
}
