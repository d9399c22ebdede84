<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>系统配置</title>
<%@ include file="head.jspf" %>
<script src="<%= request.getContextPath() %>/dwr/interface/SysConfigDWR.js"></script>
</head><body>
<fieldset><legend>部署模式</legend><form id="ag" onsubmit="return false">
    <label>模式 <select name="agent"><option value="0">单前置机</option><option value="1">单后置机</option><option value="2">分布式</option></select></label>
    <label>后置机地址 <input name="hzjUrl" size="40"></label><label>调用方式 <input name="exeType" value="1"></label><label>DRS应用ID <input name="drsId"></label>
    <button onclick="SysConfigDWR.testHzjUrl($id('ag').hzjUrl.value, function (r) { alert(r ? '连通' : '不通'); })">测试</button>
    <button onclick="var a = formBean('ag'); SysConfigDWR.updateAgent(Number(a.agent), a.hzjUrl, a.exeType, a.drsId, done)">保存</button>
</form></fieldset>
<fieldset><legend>字典缓存</legend>
    <select id="dc"><option value="1">缓存</option><option value="0">不缓存</option></select>
    <button onclick="SysConfigDWR.updateUseDictCache('/root/use_dict_cache', Number($id('dc').value), done)">保存</button>
</fieldset>
<fieldset><legend>应用平台</legend><form id="pf" onsubmit="return false">
    <label>鉴权 <input name="authenticateSwitch" type="number"></label><label>网络区域 <input name="networkArea" type="number"></label>
    <label>对端地址 <input name="oppositeUrl"></label><label>对端IP:端口 <input name="oppositeIpPort"></label>
    <button onclick="var p = formBean('pf'); SysConfigDWR.updatePlatform(p.authenticateSwitch, p.networkArea, p.oppositeUrl, p.oppositeIpPort, done)">保存</button>
</form></fieldset>
<fieldset><legend>集群</legend>
    <input id="hosts" size="60" placeholder="http://ip:port/drs,...">
    <button onclick="SysConfigDWR.pingUnicastHosts($id('hosts').value, function (r) { alert(r === 'success' ? '全部连通' : '不通：' + r); })">测试</button>
    <button onclick="SysConfigDWR.saveUnicastHosts($id('hosts').value, done)">保存</button>
</fieldset>
<fieldset><legend>请求/响应大小(KB)</legend>
    <input id="req" size="8"> <input id="res" size="8">
    <button onclick="SysConfigDWR.saveHttpSize($id('req').value, $id('res').value, done)">保存</button>
</fieldset>
<fieldset><legend>交管接口</legend>
    <label>接口序列号 <input id="jkxh"></label><label>省份 <input id="sf" size="2"></label><label>电子监察录入 <input id="lr" size="2"></label>
    <button onclick="SysConfigDWR.updateComTrafCfg([$id('jkxh').value, $id('sf').value, $id('lr').value].join(','), done)">保存</button>
</fieldset>
<fieldset><legend>配置库</legend><form id="db" onsubmit="return false">
    <label>IP <input name="ip"></label><label>端口 <input name="port" type="number"></label><label>SID <input name="sid"></label>
    <label>用户 <input name="user"></label><label>密码 <input name="pwd" type="password"></label>
    <button onclick="var d = formBean('db'); SysConfigDWR.testDBConnect(d.ip, d.port, d.sid, d.user, d.pwd, function (r) { alert(r ? '连接成功' : '连接失败'); })">测试</button>
    <button onclick="var d = formBean('db'); SysConfigDWR.updateDBConfig(d.ip, d.port, d.sid, d.user, d.pwd, done)">保存(重启后生效)</button>
</form></fieldset>
<script>
    SysConfigDWR.getComTrafCfg(function (c) { $id('jkxh').value = c[0]; $id('sf').value = c[1]; $id('lr').value = c[2]; });
</script>
</body></html>
