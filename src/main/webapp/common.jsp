<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 控制台页面公共部分：DWR 引擎、调用出错处理、CSRF 令牌(DwrSafeFilter 校验请求头 xCsrfToken) --%>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/engine.js"></script>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/util.js"></script>
<script type="text/javascript">
    var ctx = '<%= request.getContextPath() %>';
    (function () {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', ctx + '/public/getCsrfToken.do?t=' + new Date().getTime());
        xhr.onload = function () {
            if (xhr.status === 200 && window.dwr) {
                try { dwr.engine.setHeaders({xCsrfToken: JSON.parse(xhr.responseText)._token}); } catch (e) {}
            }
        };
        xhr.send();
    })();
    if (window.dwr) {
        dwr.engine.setErrorHandler(function (msg) { alert('操作失败：' + msg); });
        dwr.engine.setTextHtmlHandler(function () { window.top.location.href = ctx + '/index.jsp'; });
    }
</script>
