<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>DRS 数据资源服务</title>
    <style>
        html, body { margin: 0; height: 100%; font-family: sans-serif; }
        .header { height: 48px; line-height: 48px; padding: 0 16px; background: #1f4e79; color: #fff; }
        .header .title { font-size: 18px; }
        .header .user { float: right; }
        .header a { color: #fff; margin-left: 12px; }
        .body { position: absolute; top: 48px; bottom: 0; left: 0; right: 0; }
        .menu { position: absolute; top: 0; bottom: 0; left: 0; width: 200px; overflow: auto; background: #f4f6f8; border-right: 1px solid #ddd; }
        .menu a { display: block; padding: 8px 12px; color: #333; text-decoration: none; }
        .menu ul { list-style: none; margin: 0; padding-left: 12px; }
        .content { position: absolute; top: 0; bottom: 0; left: 201px; right: 0; }
        .content iframe { width: 100%; height: 100%; border: 0; }
    </style>
</head>
<body>
<jsp:include page="header.jsp"/>
<div class="body">
    <jsp:include page="menu.jsp"/>
    <div class="content">
        <iframe name="main" src="about:blank"></iframe>
    </div>
</div>
<% if ("1".equals(request.getAttribute("needChangePwd"))) { %>
<script type="text/javascript">alert('密码已超过有效期或为初始密码，请尽快修改密码。');</script>
<% } %>
</body>
</html>
