<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.apache.commons.lang3.StringEscapeUtils" %>
<%
    String errMsg = (String) request.getAttribute("errMsg");
%>
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>DRS 数据资源服务 - 登录</title>
    <style>
        body { font-family: sans-serif; background: #f0f2f5; }
        .login { width: 320px; margin: 120px auto; padding: 24px; background: #fff; border: 1px solid #ddd; }
        .login h2 { margin-top: 0; font-size: 20px; }
        .login label { display: block; margin: 12px 0 4px; }
        .login input[type=text], .login input[type=password] { width: 100%; box-sizing: border-box; padding: 6px; }
        .code { display: flex; align-items: center; gap: 8px; }
        .code img { cursor: pointer; border: 1px solid #ddd; }
        .err { color: #c00; min-height: 1.2em; }
        .login button { margin-top: 16px; width: 100%; padding: 8px; }
    </style>
</head>
<body>
<div class="login">
    <h2>DRS 数据资源服务</h2>
    <form id="loginForm" method="post" action="Login" autocomplete="off">
        <label for="code">账号</label>
        <input type="text" id="code" name="code" maxlength="64">
        <label for="password">密码</label>
        <input type="password" id="password" maxlength="64">
        <input type="hidden" id="command" name="command">
        <label for="verificatecode">验证码</label>
        <div class="code">
            <input type="text" id="verificatecode" name="verificatecode" maxlength="4">
            <img id="codeImg" src="verifyCode" alt="验证码" title="看不清，换一张" width="90" height="32">
        </div>
        <input type="hidden" id="_token" name="_token">
        <div class="err" id="errMsg"><%= errMsg == null ? "" : StringEscapeUtils.escapeHtml4(errMsg) %></div>
        <button type="submit">登录</button>
    </form>
</div>
<script>
    // 登录密码以 AES/CBC/PKCS5 加密后提交，向量为验证码重复4次；密钥须与服务端 AESUtil 的默认密钥一致
    var AES_KEY = 'CHANGE_ME_KEY_16';

    // 已登录页面被超时退出时，回到顶层窗口
    if (window.top !== window.self) { window.top.location.href = window.location.href; }

    function refreshCode() {
        document.getElementById('codeImg').src = 'verifyCode?t=' + new Date().getTime();
    }
    document.getElementById('codeImg').onclick = refreshCode;

    // CSRF 令牌
    (function () {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', 'public/getCsrfToken.do?t=' + new Date().getTime());
        xhr.onload = function () {
            if (xhr.status === 200) {
                try { document.getElementById('_token').value = JSON.parse(xhr.responseText)._token || ''; } catch (e) {}
            }
        };
        xhr.send();
    })();

    function toBase64(buf) {
        var bytes = new Uint8Array(buf), s = '';
        for (var i = 0; i < bytes.length; i++) { s += String.fromCharCode(bytes[i]); }
        return btoa(s);
    }

    function aesEncrypt(text, iv) {
        var enc = new TextEncoder();
        return crypto.subtle.importKey('raw', enc.encode(AES_KEY), {name: 'AES-CBC'}, false, ['encrypt'])
            .then(function (key) {
                return crypto.subtle.encrypt({name: 'AES-CBC', iv: enc.encode(iv)}, key, enc.encode(text));
            })
            .then(toBase64);
    }

    document.getElementById('loginForm').onsubmit = function () {
        var form = this;
        var code = document.getElementById('verificatecode').value;
        var pwd = document.getElementById('password').value;
        var err = document.getElementById('errMsg');
        if (!document.getElementById('code').value) { err.textContent = '请输入账号'; return false; }
        if (!pwd) { err.textContent = '请输入密码'; return false; }
        if (code.length !== 4) { err.textContent = '请输入4位验证码'; return false; }
        if (!window.crypto || !crypto.subtle) { err.textContent = '浏览器不支持加密(请使用 https 或本机地址访问)'; return false; }
        aesEncrypt(pwd, code + code + code + code).then(function (cipher) {
            document.getElementById('command').value = cipher;
            form.submit();
        });
        return false;
    };
</script>
</body>
</html>
