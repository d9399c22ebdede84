<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>第三方应用</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/AppInfoDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/LocalTableDWR.js"></script>
</head><body>
<form id="f" onsubmit="return false">
    <input type="hidden" name="appkey">
    <label>名称 <input name="appName"></label><label>单位 <input name="companyName"></label><label>电话 <input name="phoneNo"></label>
    <label>包名 <input name="appPkg"></label><label>状态 <input name="status" type="number" value="1"></label>
    <label>类型 <input name="appType" type="number" value="1"></label><label>部署位置 <input name="appLocation" type="number" value="1"></label>
    <label>描述 <input name="appDesc"></label>
    <button onclick="var a = formBean('f'); AppInfoDWR[a.appkey ? 'updateAppInfo' : 'saveAppInfo'](a, function (r) { done(r.flag ? true : r.msg, load); })">保存</button>
</form>
<table><thead><tr><th>AppKey</th><th>名称</th><th>包名</th><th>状态</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<h4 id="cur"></h4>
<div id="tables"></div>
<button onclick="savePowers()">保存表权限</button>
<script>
    var app = null;
    function load() {
        $id('f').reset();
        AppInfoDWR.getAllAppInfo(function (list) {
            fillTable('list', list, ['appkey', 'appName', 'appPkg', 'status'], function (a) {
                return [button('编辑', function () { fillForm('f', a); }),
                    button('表权限', function () { app = a.appkey; powers(); }),
                    button('删除', function () { if (confirm('删除应用?')) AppInfoDWR.deleteAppInfo(a.appkey, function (r) { done(r, load); }); })];
            });
        });
    }
    function powers() {
        $id('cur').textContent = app + ' 可访问的本地表';
        LocalTableDWR.getAllTables(function (tables) {
            AppInfoDWR.getAppTablePowerByAppKey(app, function (ps) {
                var has = {}, html = '';
                for (var i = 0; i < ps.length; i++) has[ps[i].localTableName] = true;
                $id('tables').innerHTML = '';
                for (var j = 0; j < tables.length; j++) {
                    var l = document.createElement('label'), c = document.createElement('input');
                    c.type = 'checkbox'; c.value = tables[j].name; c.checked = !!has[tables[j].name];
                    l.appendChild(c); l.appendChild(document.createTextNode(tables[j].name + ' '));
                    $id('tables').appendChild(l);
                }
            });
        });
    }
    function savePowers() {
        var names = [], boxes = $id('tables').querySelectorAll('input:checked');
        for (var i = 0; i < boxes.length; i++) names.push(boxes[i].value);
        AppInfoDWR.saveAppLocalTablePower(app, names, function (msg) { alert(msg); });
    }
    load();
</script>
</body></html>
