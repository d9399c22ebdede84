<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>字段映射</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/LocalTableDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/LocalColumnDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/OutTableCfg.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/OutColumnCfg.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/FieldMappingDWR.js"></script>
</head><body>
<form id="f" onsubmit="return false">
    <input type="hidden" name="id">
    <label>本地表 <select name="localTableName" id="lt" onchange="load()"></select></label>
    <label>外部对象 <select name="outObjectId" id="ot" onchange="load()"></select></label>
    <label>本地字段 <select name="localField" id="lf"></select></label>
    <label>外部字段 <select name="outField" id="of"></select></label>
    <button onclick="var m = formBean('f'); m.id = Number(m.id || 0); if (m.id) FieldMappingDWR.updateFieldMapping(m, function (r) { done(r, load); }); else FieldMappingDWR.addFieldMapping(m, function (r) { done(r > 0, load); })">保存</button>
</form>
<table><thead><tr><th>本地字段</th><th>外部字段</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<script>
    function options(sel, list, value, text) {
        $id(sel).innerHTML = '';
        for (var i = 0; list && i < list.length; i++) $id(sel).add(new Option(list[i][text], list[i][value]));
    }
    function load() {
        var lt = $id('lt').value, ot = $id('ot').value;
        $id('f').id.value = '';
        LocalColumnDWR.getTableColumns(lt, function (list) { options('lf', list, 'fieldEnName', 'fieldEnName'); });
        OutColumnCfg.getAllColumns(ot, function (list) { options('of', list, 'fieldEnName', 'fieldEnName'); });
        FieldMappingDWR.getFieldMapping(lt, ot, function (list) {
            fillTable('list', list, ['localField', 'outField'], function (m) {
                return [button('编辑', function () { fillForm('f', m); }),
                    button('删除', function () { FieldMappingDWR.delFieldMapping(m.id, function (r) { done(r, load); }); })];
            });
        });
    }
    LocalTableDWR.getAllTables(function (list) {
        options('lt', list, 'name', 'name');
        OutTableCfg.getOutTables(function (outs) { options('ot', outs, 'id', 'id'); load(); });
    });
</script>
</body></html>
