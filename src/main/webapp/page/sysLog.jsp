<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>操作日志</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/SysLogDWR.js"></script>
</head><body>
<table><thead><tr><th>时间</th><th>账号</th><th>IP</th><th>类型</th><th>模块</th><th>操作</th><th>结果</th><th>备注</th></tr></thead><tbody id="list"></tbody></table>
<p><button onclick="go(page - 1)">上一页</button> 第 <span id="no"></span> / <span id="total"></span> 页 <button onclick="go(page + 1)">下一页</button></p>
<script>
    var page = 1, pages = 1;
    function go(n) {
        if (n < 1 || (n > pages && n > 1)) return;
        SysLogDWR.searchLogList(n, 20, function (r) {
            page = r.page.pageNo; pages = r.page.total;
            $id('no').textContent = page; $id('total').textContent = pages;
            for (var i = 0; i < r.list.length; i++) r.list[i].time = new Date(r.list[i].createTimestamp).toLocaleString();
            fillTable('list', r.list, ['time', 'account', 'ip', 'logType', 'logModule', 'moduleDetail', 'result', 'remark']);
        });
    }
    go(1);
</script>
</body></html>
