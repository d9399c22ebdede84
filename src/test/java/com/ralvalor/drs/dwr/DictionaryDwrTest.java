/*
 * Walks 字典管理 through DictManageDWR: it creates and renames a dictionary, adds, changes and deletes
 * items, imports items from an .xls, and deletes the dictionary along with its items. It reads
 * results back through SelectDictDWR's pickers. A second test registers, changes and removes a
 * dynamic class. The find helper is package-visible, so AppInfoDwrTest also uses it.
 */
package com.ralvalor.drs.dwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** 字典管理(page/dictManage.jsp): DictManageDWR, with the read-only pickers of SelectDictDWR. */
public class DictionaryDwrTest extends DwrTestBase {

    @Test
    public void dictionaryAndItemsCreateChangeDelete() throws Exception {
        String name = uniq("性别");
        assertEquals(true, dwr("DictManageDWR", "addGydmTable", bean("name", name)));
        // addGydmTable answers only true, so the new id is found by name in the full list.
        String id = idOf((JSONArray) dwr("DictManageDWR", "getAllGydmTable"), name);
        assertEquals(true, dwr("DictManageDWR", "modifyGydmTable", bean("id", id, "name", name + "2")));
        // The picker lists the renamed dictionary under the same id.
        assertEquals(id, idOf((JSONArray) dwr("SelectDictDWR", "getAllLocalDict"), name + "2"));

        assertEquals(true, dwr("DictManageDWR", "addGydmItem", bean("id", id, "itemValue", "1", "itemName", "男")));
        assertEquals(true, dwr("DictManageDWR", "addGydmItem", bean("id", id, "itemValue", "2", "itemName", "女")));
        // The item is chosen by dictionary id and itemValue "2"; its name becomes 女性.
        assertEquals(true, dwr("DictManageDWR", "modifyGydmItem", bean("id", id, "itemValue", "2", "itemName", "女性", "explain_1", "x")));
        JSONArray items = (JSONArray) dwr("SelectDictDWR", "getLocalDict", id);
        assertEquals(2, items.size());
        assertTrue(items.toJSONString(), items.toJSONString().contains("女性"));
        // Deleting value "1" leaves one of the two items.
        assertEquals(true, dwr("DictManageDWR", "deleteGydmItem", id, "1"));
        assertEquals(1, ((JSONArray) dwr("DictManageDWR", "getAllGydmItemByTableId", id)).size());

        // items from an .xls (header row, then value/name/explain1/explain2; a repeated row counts once)
        assertEquals("00", dwrUpload("DictManageDWR", "impGydmItemFromExcel", "items.xls",
                xls(new String[][] {{"代码", "名称", "说明1", "说明2"}, {"9", "未知", "", ""}, {"0", "未说明", "a", "b"}, {"9", "未知", "", ""}}), id));
        assertEquals(3, ((JSONArray) dwr("DictManageDWR", "getAllGydmItemByTableId", id)).size());
        // A refused upload comes back as a message string, not as a DWR exception.
        assertEquals("上传文件格式不正确，请上传[xls]类型文件",
                dwrUpload("DictManageDWR", "impGydmItemFromExcel", "items.txt", "x".getBytes("UTF-8"), id));

        // the dictionary goes with its items
        assertEquals(true, dwr("DictManageDWR", "deleteGydmTable", id));
        // The item list for the deleted id is empty, so the items went with the dictionary.
        assertEquals(0, ((JSONArray) dwr("DictManageDWR", "getAllGydmItemByTableId", id)).size());
        assertEquals(null, idOf((JSONArray) dwr("DictManageDWR", "getAllGydmTable"), name + "2"));
    }

    @Test
    public void dynamicClassesRegisterChangeRemove() throws Exception {
        // 动态处理类(page/dynamicClass.jsp): DynamicClassDWR
        String cls = "com.example.dwr." + uniq("Proc");
        assertEquals(true, dwr("DynamicClassDWR", "addDynamicClass", bean("classFullName", cls, "cnDesc", "测试类")));
        JSONObject dc = find((JSONArray) dwr("DynamicClassDWR", "getDynamicClasses"), "classFullName", cls);
        dc.put("cnDesc", "改后");
        assertEquals(true, dwr("DynamicClassDWR", "modifyDynamicClass", dc));
        assertEquals("改后", find((JSONArray) dwr("DynamicClassDWR", "getDynamicClasses"), "classFullName", cls).getString("cnDesc"));
        // The id is read from the listed row, because addDynamicClass answers only true.
        assertEquals(true, dwr("DynamicClassDWR", "delDynamicClass", dc.getLongValue("id")));
        assertEquals(null, find((JSONArray) dwr("DynamicClassDWR", "getDynamicClasses"), "classFullName", cls));
    }

    /**
     * Returns the id of the first dictionary with exactly that name, or null when none has it.
     */
    private static String idOf(JSONArray tables, String name) {
        JSONObject t = find(tables, "name", name);
        return t == null ? null : t.getString("id");
    }

    /**
     * A linear scan returning the first row whose key, read as a string, equals value, or null.
     * value must not be null, since equals is called on it.
     */
    static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Writes a one-sheet HSSF workbook with one row per array and every cell as a string, so "9"
     * goes in as text, and returns its bytes.
     */
    static byte[] xls(String[][] rows) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        for (int r = 0; r < rows.length; r++) {
            org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        // The book is closed only after write, when its bytes are already in out.
        book.close();
        return out.toByteArray();
    }
}
