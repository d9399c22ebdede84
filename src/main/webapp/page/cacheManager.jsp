<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>缓存管理</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/CacheManagerDWR.js"></script>
</head><body>
<fieldset><legend>字典缓存</legend>
    <select id="dict"><option value="">全部</option></select>
    <button onclick="CacheManagerDWR.clearDictCache($id('dict').value, function (r) { done(r, load); })">清理</button>
</fieldset>
<fieldset><legend>数据源缓存</legend>
    <button onclick="CacheManagerDWR.clearDsCache('', done)">清理</button>
</fieldset>
<fieldset><legend>外部字段缓存</legend>
    <label>本地表 <input id="lt"></label><label>外部对象 <input id="ot"></label>
    <button onclick="CacheManagerDWR.clearOtcCache($id('lt').value, $id('ot').value, done)">清理</button>
</fieldset>
<script>
    function load() {
        CacheManagerDWR.getdictCacheDsId(function (ids) {
            $id('dict').innerHTML = '<option value="">全部</option>';
            for (var i = 0; ids && i < ids.length; i++) $id('dict').add(new Option(ids[i], ids[i]));
        });
    }
    load();
</script>
</body></html>
