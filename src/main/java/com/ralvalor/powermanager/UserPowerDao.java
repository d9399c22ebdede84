/*
 * Declares the data operations for roles, menus, WsAccount records and users.
 * CheckUserRoleAndPower uses them through UserPowerImpl.
 */
package com.ralvalor.powermanager;

import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.powermanager.bean.Menu;
import com.ralvalor.powermanager.bean.Role;
import com.ralvalor.powermanager.bean.User;
import com.ralvalor.powermanager.bean.WsAccount;

import java.util.List;

public interface UserPowerDao {
    // 添加一个角色
    public boolean addRole(Role role) throws ServiceException;

    // 删除一个角色
    public void delRole(int roleID) throws ServiceException;

    // 更新角色信息
    public Role updateRole(Role role) throws ServiceException;

    // 获得用户对应的一个角色
    public Role getRole(String userID);

    // 获得所有的角色
    public List<Role> getRoles() throws ServiceException;

    // 添加一项菜单权限
    public Menu addMenu(Menu menu) throws ServiceException;

    // 删除一项菜单权限
    public void delMenu(int menuID) throws ServiceException;

    // 更新菜单信息
    public Menu updateMenu(Menu menu) throws ServiceException;

    public List<Menu> getMenus() throws ServiceException;

    /**
     * CheckUserRoleAndPower calls this after getRole and treats a null or empty result as having
     * no permissions.
     */
    public List<Menu> getMenusForRole(Role role);

    public WsAccount getWsAccount(String userID);

    /**
     * The caller passes a User holding the entered user ID and password.
     */
    public boolean checkLogin(User user);

    public User getByUserId(String userID);

    public boolean updateUser(User user);
}
