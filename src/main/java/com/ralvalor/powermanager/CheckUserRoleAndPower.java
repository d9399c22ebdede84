/*
 * Builds the per-user menu for a web session from the role and menu records returned by
 * UserPowerImpl. checkPower stores the role, the menu list and the generated HTML under the
 * session attributes "role", "power" and "menu_div". When the role or its menus are missing,
 * "menu_div" holds a no-permission notice instead.
 */
package com.ralvalor.powermanager;

import com.ralvalor.powermanager.bean.Menu;
import com.ralvalor.powermanager.bean.Role;
import com.ralvalor.powermanager.impl.UserPowerImpl;

import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpSession;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 通过数据库中的角色来动态生成菜单
 *
 */
public class CheckUserRoleAndPower {
	private static final Logger log = LoggerFactory.getLogger(CheckUserRoleAndPower.class);
	private static final Random r = new Random();
	private static final UserPowerDao upd = new UserPowerImpl();

	public void checkPower(HttpSession session, String user) {
		String noPower = "<div class='help-left'><font size='+1' color='white'>"
				+ "您还没有任何操作权限<br/>" + "请联系管理员。</font></div>";
		Role role = upd.getRole(user); // 获得用户角色
		if (role == null) {
			log.warn("没有分配角色");
			session.setAttribute("menu_div", noPower);
		} else {
			session.setAttribute("role", role); // 在Session中设置角色
			List<Menu> power = upd.getMenusForRole(role);
			if (power == null || power.isEmpty()) {
				log.warn("没有分配权限");
				session.setAttribute("menu_div", noPower);
			} else {
				session.setAttribute("power", power); // 在Session中设置权限
				session.setAttribute("menu_div", buildMenuDiv(power));
			}
		}
	}

	private String buildMenuDiv(List<Menu> list) {
		// 生成菜单的div
		Element div = DocumentHelper.createElement("div");
		div.addAttribute("class", "help-left");
		// Relies on list order: a child leaf is added to the ul that its parent, a non-leaf,
		// created earlier in this loop.
		for (Menu m : list) {
			Element a = DocumentHelper.createElement("a");
			a.setText(m.getName());
			if (m.getIsLeaf() == 1/* 是叶子结点 */) {
				a.addAttribute("href", m.getUrl());
				a.addAttribute("target", "main");
				if (m.getParentID() == 0) {
					// 直接加入div
					a.addAttribute("class", "menu" + (r.nextInt(10) + 1));
					div.add(a);
				} else {
					// The parent's ul is found by its id "<parentID>-list"; for example, parent 3
					// gives ul[@id='3-list'].
					Element ul = (Element) div.selectSingleNode("ul[@id='"
							+ m.getParentID() + "-list']");
					Element li = ul.addElement("li");
					a.addAttribute("class", "exe");
					li.add(a);
				}
			} else if (m.getIsLeaf() == 0/* 非叶子结点 */) {
				a.addAttribute("id", String.valueOf(m.getId()));
				a.addAttribute("class", "menu" + (r.nextInt(10) + 1));
				div.add(a);
				// A non-leaf adds its anchor and then a hidden ul that its child leaves are put
				// into later. A menu whose isLeaf is neither 1 nor 0 is left out.
				Element ul = div.addElement("ul");
				ul.addAttribute("id", m.getId() + "-list");
				ul.addAttribute("style", "display:none;");
			}
		}
		log.debug(div.asXML());
		return div.asXML();
	}
}
