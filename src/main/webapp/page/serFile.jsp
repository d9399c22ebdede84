<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>服务文件</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/SerFileOptDWR.js"></script>
</head><body>
<fieldset><legend>日志级别</legend>
    <label>控制台 <select id="cos"><option value="console">输出</option><option value="none">不输出</option></select></label>
    <label>文件 <select id="file"><option>debug</option><option>info</option><option>warn</option><option>error</option><option>none</option></select></label>
    <button onclick="SerFileOptDWR.saveLogLev($id('cos').value, $id('file').value, done)">保存</button>
</fieldset>
<form onsubmit="return false">
    <label>日期 <input type="date" id="date"></label>
    <button onclick="SerFileOptDWR.getFiles($id('date').value, show)">按日期</button>
    <button onclick="SerFileOptDWR.getFilesByLevel('error', show)">错误日志</button>
    <button onclick="SerFileOptDWR.getFilesByLevel('normal', show)">普通日志</button>
</form>
<table><thead><tr><th>文件</th><th>大小</th><th>修改时间</th></tr></thead><tbody id="files"></tbody></table>
<script>
    function show(files) { fillTable('files', files, [0, 1, 2]); }
    SerFileOptDWR.getLogLev(function (l) {
        if (!l) return;
        $id('cos').value = l[1] === '' ? 'console' : 'none';
        $id('file').value = l[2];
    });
    SerFileOptDWR.getFiles(show);
</script>
</body></html>
