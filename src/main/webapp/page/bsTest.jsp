<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>服务测试</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/BsTestDWR.js"></script>
</head><body>
<form id="q" onsubmit="return false">
    <label>本地表 <input name="tableName"></label><label>外部对象ID <input name="dsid"></label><label>字段 <input name="fields"></label>
    <label>条件 <input name="condition"></label><label>行数 <input name="rows" type="number" value="10"></label>
    <label>警员 <input name="policeName"></label><label>身份证 <input name="policeSfzh"></label><label>单位 <input name="unitCode"></label>
    <button onclick="BsTestDWR.queryTest(formBean('q'), show)">查询</button>
</form>
<p id="info"></p>
<table><thead id="head"></thead><tbody id="rows"></tbody></table>
<fieldset><legend>录入测试(XML)</legend>
    <textarea id="xml" rows="6" cols="80"></textarea>
    <button onclick="BsTestDWR.iudTest($id('xml').value, function (r) { alert(r.state === 0 ? '成功' : r.errMsg); })">提交</button>
</fieldset>
<script>
    function show(r) {
        $id('info').textContent = r.err ? '错误：' + r.err : '共 ' + r.totalRows + ' 条，本次 ' + r.currRows + ' 条';
        $id('head').innerHTML = '';
        var tr = document.createElement('tr');
        for (var i = 0; r.fields && i < r.fields.length; i++) {
            var th = document.createElement('th'); th.textContent = r.fields[i]; tr.appendChild(th);
        }
        $id('head').appendChild(tr);
        var cols = [];
        for (var j = 0; r.fields && j < r.fields.length; j++) cols.push(j);
        fillTable('rows', r.dataRows, cols);
    }
</script>
</body></html>
