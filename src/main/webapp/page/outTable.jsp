<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>外部数据对象</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/DSConfigDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/OutTableCfg.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/OutColumnCfg.js"></script>
</head><body>
<form id="imp" onsubmit="return false">
    <label>数据源 <select id="ds" onchange="load()"></select></label>
    <label>表/视图 <select id="tab"></select></label><label>属主 <input id="owner"></label><label>本地表名 <input id="lt"></label>
    <button onclick="OutTableCfg.importOutDataStructure(ds(), $id('tab').value, $id('owner').value, function (r) { done(r, load); })">导入外部结构</button>
    <button onclick="OutTableCfg.importMap(ds(), $id('tab').value, $id('lt').value, $id('owner').value, function (r) { done(r, load); })">导入并生成本地表与映射</button>
    <label>映射Excel <input type="file" id="xls"></label>
    <button onclick="OutTableCfg.impMapFromExcel(ds(), $id('xls'), function (r) { done(r.status === '1' ? true : r.msg, load); })">导入</button>
</form>
<table><thead><tr><th>ID</th><th>名称</th><th>对象</th><th>超时</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<h4 id="cur"></h4>
<form id="cf" onsubmit="return false">
    <input type="hidden" name="id"><input type="hidden" name="outDataObjectId">
    <label>字段 <input name="fieldEnName"></label><label>中文名 <input name="fieldCnName"></label><label>类型 <input name="fieldType"></label>
    <label>格式 <input name="format"></label>
    <button onclick="var c = formBean('cf'); c.id = Number(c.id || 0); OutColumnCfg[c.id ? 'update' : 'add'](c, function (r) { done(r, cols); })">保存字段</button>
</form>
<table><thead><tr><th>字段</th><th>中文名</th><th>类型</th><th>格式</th><th>操作</th></tr></thead><tbody id="columns"></tbody></table>
<script>
    var ot = null;
    function ds() { return $id('ds').value; }
    function options(sel, list, value, text) {
        $id(sel).innerHTML = '';
        for (var i = 0; list && i < list.length; i++) $id(sel).add(new Option(list[i][text], list[i][value]));
    }
    function load() {
        if (!ds()) return;
        DSConfigDWR.getTablesAndViews(ds(), function (list) { options('tab', list, 'name', 'name'); });
        OutTableCfg.getOutTablesForDsid(ds(), function (list) {
            fillTable('list', list, ['id', 'outDataObjectName', 'outDataObject', 'timeout'], function (t) {
                return [button('字段', function () { ot = t.id; cols(); }),
                    button('生成本地模拟表', function () { OutTableCfg.createLocalImitatorTable(t.id, function (r) { done(r); }); }),
                    button('删除', function () { OutTableCfg.deleteOutsideTable(t.id, function (r) { done(r ? true : '被字段映射或字段翻译引用，不能删除', load); }); })];
            });
        });
    }
    function cols() {
        $id('cur').textContent = ot + ' 的字段';
        $id('cf').reset(); $id('cf').outDataObjectId.value = ot;
        OutColumnCfg.getAllColumns(ot, function (list) {
            fillTable('columns', list, ['fieldEnName', 'fieldCnName', 'fieldType', 'format'], function (c) {
                return [button('编辑', function () { fillForm('cf', c); }),
                    button('删除', function () { OutColumnCfg.deleteColumn(c.id, function (r) { done(r, cols); }); })];
            });
        });
    }
    DSConfigDWR.getAllDS(function (list) { options('ds', list, 'id', 'dsName'); load(); });
</script>
</body></html>
