<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 当前用户角色的菜单(登录时由 CheckUserRoleAndPower 生成，会话属性 menu_div) --%>
<div class="menu">
<%= session.getAttribute("menu_div") == null ? "" : session.getAttribute("menu_div") %>
</div>
<script type="text/javascript">
    // 点击非叶子菜单展开/收起其子菜单(ul id = 菜单ID-list)
    (function () {
        var links = document.querySelectorAll('.menu a[id]');
        for (var i = 0; i < links.length; i++) {
            links[i].onclick = function () {
                var ul = document.getElementById(this.id + '-list');
                if (ul) { ul.style.display = ul.style.display === 'none' ? '' : 'none'; }
                return false;
            };
        }
    })();
</script>
