<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>配置总览</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/DSConfigDWR.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/AllDrsCfgViewDWR.js"></script>
</head><body>
<form onsubmit="return false"><label>数据源 <select id="ds" onchange="load()"></select></label></form>
<table><thead><tr><th>外部对象</th><th>名称</th><th>对象</th><th>本地表</th><th>描述</th><th>操作</th></tr></thead><tbody id="list"></tbody></table>
<table><thead><tr><th>本地字段</th><th>中文名</th><th>类型</th><th>外部字段</th><th>中文名</th><th>类型</th></tr></thead><tbody id="cols"></tbody></table>
<script>
    function load() {
        AllDrsCfgViewDWR.getDsInfoByDsId($id('ds').value, function (rows) {
            fillTable('list', rows, [0, 1, 2, 3, 4], function (r) {
                return [button('字段', function () {
                    AllDrsCfgViewDWR.getColumnInfo(r[3].toLowerCase(), r[0].toLowerCase(), function (c) { fillTable('cols', c, [0, 1, 2, 3, 4, 5]); });
                })];
            });
        });
    }
    DSConfigDWR.getAllDS(function (list) {
        for (var i = 0; i < list.length; i++) $id('ds').add(new Option(list[i].dsName, list[i].id));
        load();
    });
</script>
</body></html>
