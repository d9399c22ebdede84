<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.apache.commons.lang3.StringEscapeUtils, com.ralvalor.powermanager.bean.Role" %>
<%
    String user = (String) session.getAttribute("DRS_USER_INFO");
    if (user == null) {
        // 刚登录时由 Login 转发到 main.jsp，会话中尚无 DRS_USER_INFO
        user = request.getParameter("code");
    }
    Role role = (Role) session.getAttribute("role");
%>
<div class="header">
    <span class="title">DRS 数据资源服务</span>
    <span class="user">
        当前用户：<%= user == null ? "" : StringEscapeUtils.escapeHtml4(user) %>
        <% if (role != null) { %>(<%= StringEscapeUtils.escapeHtml4(role.getName()) %>)<% } %>
        <a href="<%= request.getContextPath() %>/Login?type=2" target="_top">退出</a>
    </span>
</div>
