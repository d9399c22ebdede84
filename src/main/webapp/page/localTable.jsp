<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>本地表管理</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/LocalTableDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/LocalColumnDWR.js"></script>
</head><body>
<form id="tf" onsubmit="return false">
    <label>表名 <input name="name"></label><label>描述 <input name="comment"></label>
    <button onclick="LocalTableDWR.addTable(formBean('tf'), function (r) { done(r, load); })">添加</button>
    <button onclick="LocalTableDWR.updateTable(formBean('tf'), function (r) { done(r, load); })">修改</button>
    <a href="<%= request.getContextPath() %>/admin/localTableExcel.do">导出</a>
</form>
<table><thead><tr><th>表名</th><th>描述</th><th>操作</th></tr></thead><tbody id="tables"></tbody></table>
<h4 id="cur"></h4>
<form id="cf" onsubmit="return false">
    <input type="hidden" name="tableName">
    <label>字段 <input name="fieldEnName"></label><label>中文名 <input name="fieldCnName"></label>
    <label>类型 <input name="fieldType"></label><label>备注 <input name="note"></label>
    <button onclick="LocalColumnDWR.addColumn(formBean('cf'), function (r) { done(r, cols); })">添加字段</button>
    <button onclick="LocalColumnDWR.updateColumn(formBean('cf'), function (r) { done(r, cols); })">修改字段</button>
</form>
<table><thead><tr><th>字段</th><th>中文名</th><th>类型</th><th>备注</th><th>操作</th></tr></thead><tbody id="columns"></tbody></table>
<script>
    var table = null;
    function load() {
        LocalTableDWR.getAllTables(function (list) {
            fillTable('tables', list, ['name', 'comment'], function (t) {
                return [button('字段', function () { table = t.name; fillForm('tf', t); cols(); }),
                    button('删除', function () { if (confirm('删除表及其字段、映射、应用权限?')) LocalTableDWR.deleteTable(t.name, function (r) { done(r, load); }); })];
            });
        });
    }
    function cols() {
        $id('cur').textContent = table + ' 的字段';
        $id('cf').tableName.value = table;
        LocalColumnDWR.getTableColumns(table, function (list) {
            fillTable('columns', list, ['fieldEnName', 'fieldCnName', 'fieldType', 'note'], function (c) {
                return [button('编辑', function () { fillForm('cf', c); }),
                    button('删除', function () { LocalColumnDWR.delColumn(c, function (r) { done(r, cols); }); })];
            });
        });
    }
    load();
</script>
</body></html>
