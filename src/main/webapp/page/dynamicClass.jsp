<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>动态处理类</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/DynamicClassDWR.js"></script>
</head><body>
<form id="f" onsubmit="return false">
    <input type="hidden" name="id">
    <label>类全名 <input name="classFullName" size="50"></label><label>描述 <input name="cnDesc"></label>
    <button onclick="var c = formBean('f'); c.id = Number(c.id || 0); DynamicClassDWR[c.id ? 'modifyDynamicClass' : 'addDynamicClass'](c, function (r) { done(r, load); })">保存</button>
</form>
<table><thead><tr><th>ID</th><th>类全名</th><th>描述</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<script>
    function load() {
        $id('f').reset();
        DynamicClassDWR.getDynamicClasses(function (list) {
            fillTable('list', list, ['id', 'classFullName', 'cnDesc'], function (c) {
                return [button('编辑', function () { fillForm('f', c); }),
                    button('删除', function () { DynamicClassDWR.delDynamicClass(c.id, function (r) { done(r, load); }); })];
            });
        });
    }
    load();
</script>
</body></html>
