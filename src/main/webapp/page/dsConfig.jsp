<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>数据源管理</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/DSConfigDWR.js"></script>
</head><body>
<form id="f" onsubmit="return false">
    <input type="hidden" name="id">
    <label>名称 <input name="dsName"></label>
    <label>类型 <select name="dsType"><option value="0">数据库</option><option value="1">接口</option></select></label>
    <label>数据库 <select name="dbType"><option value="0">Oracle</option><option value="1">SqlServer</option><option value="2">MySQL</option><option value="3">连接串</option></select></label>
    <label>IP <input name="ip"></label><label>端口 <input name="port" type="number"></label><label>库名 <input name="dbName"></label>
    <label>URL <input name="url"></label><label>用户 <input name="username"></label><label>密码 <input name="password" type="password"></label>
    <button onclick="DSConfigDWR.testLink(bean(), function (r) { alert(r ? '连接成功' : '连接失败'); })">测试</button>
    <button onclick="DSConfigDWR.add(bean(), function (r) { done(r ? true : false, load); })">添加</button>
    <button onclick="DSConfigDWR.update(bean(), function (r) { done(r, load); })">修改</button>
</form>
<table><thead><tr><th>ID</th><th>名称</th><th>URL</th><th>用户</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<script>
    // 密码以 AES(与登录页相同的密钥，向量为服务端默认向量)加密后提交
    var AES_KEY = 'CHANGE_ME_KEY_16', AES_IV = 'CHANGE_ME_IV__16', cipher = '';
    function bean() {
        var b = formBean('f');
        b.dsType = Number(b.dsType); b.dbType = Number(b.dbType);
        b.password = cipher;
        return b;
    }
    $id('f').password.onchange = function () {
        var enc = new TextEncoder(), pwd = this.value;
        crypto.subtle.importKey('raw', enc.encode(AES_KEY), {name: 'AES-CBC'}, false, ['encrypt'])
            .then(function (k) { return crypto.subtle.encrypt({name: 'AES-CBC', iv: enc.encode(AES_IV)}, k, enc.encode(pwd)); })
            .then(function (buf) { cipher = btoa(String.fromCharCode.apply(null, new Uint8Array(buf))); });
    };
    function load() {
        DSConfigDWR.getAllDS(function (list) {
            fillTable('list', list, ['id', 'dsName', 'url', 'username'], function (d) {
                return [button('编辑', function () { fillForm('f', d); $id('f').password.value = '******'; $id('f').password.onchange(); }),
                    button('删除', function () { if (confirm('删除数据源?')) DSConfigDWR.del(d.id, function (r) { done(r, load); }); })];
            });
        });
    }
    load();
</script>
</body></html>
