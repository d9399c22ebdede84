<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>字典管理</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/DictManageDWR.js"></script>
</head><body>
<form id="tf" onsubmit="return false">
    <input type="hidden" name="id"><label>字典名称 <input name="name"></label>
    <button onclick="var t = formBean('tf'); DictManageDWR[t.id ? 'modifyGydmTable' : 'addGydmTable'](t, function (r) { done(r, load); })">保存</button>
</form>
<table><thead><tr><th>ID</th><th>名称</th><th>操作</th></tr></thead><tbody id="tables"></tbody></table>
<h4 id="cur"></h4>
<form id="if" onsubmit="return false">
    <input type="hidden" name="id">
    <label>代码 <input name="itemValue"></label><label>名称 <input name="itemName"></label>
    <label>说明1 <input name="explain_1"></label><label>说明2 <input name="explain_2"></label>
    <button onclick="DictManageDWR.addGydmItem(formBean('if'), function (r) { done(r, items); })">添加</button>
    <button onclick="DictManageDWR.modifyGydmItem(formBean('if'), function (r) { done(r, items); })">修改</button>
    <label>从xls导入 <input type="file" id="xls"></label>
    <button onclick="DictManageDWR.impGydmItemFromExcel(dict, $id('xls'), function (r) { done(r, items); })">导入</button>
</form>
<table><thead><tr><th>代码</th><th>名称</th><th>说明1</th><th>说明2</th><th>操作</th></tr></thead><tbody id="items"></tbody></table>
<script>
    var dict = null;
    function load() {
        $id('tf').reset();
        DictManageDWR.getAllGydmTable(function (list) {
            fillTable('tables', list, ['id', 'name'], function (t) {
                return [button('代码项', function () { dict = t.id; fillForm('tf', t); items(); }),
                    button('删除', function () { if (confirm('删除字典及其代码项?')) DictManageDWR.deleteGydmTable(t.id, function (r) { done(r, load); }); })];
            });
        });
    }
    function items() {
        $id('cur').textContent = '字典 ' + dict;
        $id('if').id.value = dict;
        DictManageDWR.getAllGydmItemByTableId(dict, function (list) {
            fillTable('items', list, ['itemValue', 'itemName', 'explain_1', 'explain_2'], function (i) {
                return [button('编辑', function () { fillForm('if', i); }),
                    button('删除', function () { DictManageDWR.deleteGydmItem(dict, i.itemValue, function (r) { done(r, items); }); })];
            });
        });
    }
    load();
</script>
</body></html>
