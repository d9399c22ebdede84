/*
 * Implements the user and permission lookups on a HibernateUtil bean taken once from BeanUtils
 * when the class loads. Roles and menus come from named queries that take the user or role ID as
 * their only parameter. Users and WsAccount records are loaded by primary key, and checkLogin
 * compares the entered password with the stored one.
 */
package com.ralvalor.powermanager.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.powermanager.UserPowerDao;
import com.ralvalor.powermanager.bean.Menu;
import com.ralvalor.powermanager.bean.Role;
import com.ralvalor.powermanager.bean.User;
import com.ralvalor.powermanager.bean.WsAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPowerImpl implements UserPowerDao {
	private static final Logger log = LoggerFactory.getLogger(UserPowerImpl.class);
	private static final HibernateUtil hu = BeanUtils.getBean(HibernateUtil.class);
	@Override
	public boolean addRole(Role role) throws ServiceException {
		return false;
	}

	@Override
	public void delRole(int roleID) throws ServiceException {
	}

	@Override
	public Role updateRole(Role role) throws ServiceException {
		return null;
	}

	@Override
	public Role getRole(String userID) {
		log.debug("获取用户【" + userID + "】的角色");
		// The named SQL query sql_getRoleForUser maps the alias "r" onto Role. When a user has
		// several roles, only the first one returned is used; when there are no rows, the result
		// is null.
		List<Role> list = hu.getBeansByNamedSql("sql_getRoleForUser", new Object[]{userID}, "r", Role.class);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public List<Role> getRoles() throws ServiceException {
		return hu.getBeansByNamedHql("hql_getRoles");
	}

	@Override
	public Menu addMenu(Menu menu) throws ServiceException {
		return null;
	}

	@Override
	public void delMenu(int roleID) throws ServiceException {
	}

	@Override
	public Menu updateMenu(Menu menu) throws ServiceException {
		return null;
	}

	@Override
	public List<Menu> getMenus() throws ServiceException {
		return hu.getBeansByNamedHql("hql_getMenus");
	}

	@Override
	public List<Menu> getMenusForRole(Role role) {
		// role must not be null, because its name and ID are read here.
		log.debug("获取角色【" + role.getName() + "】对应的菜单权限");
		return hu.getBeansByNamedSql("sql_getMenuForRole",
				new Object[]{role.getId()}, "m", Menu.class);
	}

	@Override
	public WsAccount getWsAccount(String userID) {
		return hu.getBean(WsAccount.class, userID);
	}

	/**
     * 检查登陆
     */
    @Override
	public boolean checkLogin(User user) {
	    
        User u = hu.getBean(User.class, user.getUserID());

        // An unknown user ID gives null here, which means a failed login.
        if (u == null) {
            return false;
        }

        String stored = u.getPassWord();
        String given = user.getPassWord();
        // A missing stored or entered password counts as a failed login, not a match.
        if (stored == null || given == null) {
            return false;
        }
        // MessageDigest.isEqual compares the UTF-8 bytes of both strings, so the stored value must
        // be in the same form the user types in.
        if (MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                given.getBytes(StandardCharsets.UTF_8))) {
            return true;
        }

        return false;
	}

    /**
     * 根据用户ID获取详细信息
     */
    @Override
    public User getByUserId(String code) {
        User user = hu.getBean(User.class, code);
        return user;
    }

    /**
     * 更新user数据
     */
    @Override
    public boolean updateUser(User user) {
        return hu.updateBean(user);
    }
    
}
