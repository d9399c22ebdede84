<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>修改密码</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/ModifyPasswdDWR.js"></script>
</head><body>
<form id="f" onsubmit="return change()">
    <label>原密码 <input type="password" id="old"></label><br>
    <label>新密码 <input type="password" id="pwd"></label><br>
    <label>确认 <input type="password" id="pwd2"></label><br>
    <button type="submit">修改</button>
</form>
<p>登录方式：<span id="type"></span></p>
<script>
    // 与数据源密码相同：AES，服务端默认密钥与向量
    var AES_KEY = 'CHANGE_ME_KEY_16', AES_IV = 'CHANGE_ME_IV__16';
    function aes(text) {
        var enc = new TextEncoder();
        return crypto.subtle.importKey('raw', enc.encode(AES_KEY), {name: 'AES-CBC'}, false, ['encrypt'])
            .then(function (k) { return crypto.subtle.encrypt({name: 'AES-CBC', iv: enc.encode(AES_IV)}, k, enc.encode(text)); })
            .then(function (buf) { return btoa(String.fromCharCode.apply(null, new Uint8Array(buf))); });
    }
    function change() {
        if ($id('pwd').value !== $id('pwd2').value) { alert('两次输入的新密码不一致'); return false; }
        Promise.all([aes($id('old').value), aes($id('pwd').value)]).then(function (p) {
            ModifyPasswdDWR.changePass(p[0], p[1], function (r) { alert(r.status === '1' ? '修改成功' : r.msg); });
        });
        return false;
    }
    ModifyPasswdDWR.getLoginType(function (t) { $id('type').textContent = t[0] === 'drs' ? '本地登录' : 'CAS 单点登录(' + t[1] + ')'; });
</script>
</body></html>
