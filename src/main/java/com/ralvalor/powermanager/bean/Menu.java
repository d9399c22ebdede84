/*
 * JPA entity for one row of T_DRS_MENU, mapping id, name, page URL, leaf flag and parent id to
 * columns. The tree exists only through parentID: a menu's children are the rows whose parentID
 * equals its id, and only leaf rows carry a URL.
 */
package com.ralvalor.powermanager.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 控制台菜单。非叶子结点是一级菜单分组(无url)，叶子结点是页面；
 * 用户只能访问其角色所分配菜单的url(UserPowerFilter)。
 */
@Entity
@Table(name = "T_DRS_MENU")
public class Menu implements Serializable {
    private static final long serialVersionUID = 8259630861427604407L;

    /** 菜单ID */
    @Id
    @Column(name = "N_MENU_ID")
    private int id;

    /** 菜单名称 */
    @Column(name = "C_MENU_NAME")
    private String name;

    /** 页面地址(相对于应用根路径)，非叶子结点为空 */
    @Column(name = "C_URL")
    private String url;

    /** 是否叶子结点：1=是，0=否 */
    @Column(name = "N_IS_LEAF")
    private int isLeaf;

    /** 上级菜单ID，一级菜单为0 */
    @Column(name = "N_PARENT_ID")
    private int parentID;

    /**
     * The primary key that child menus store in N_PARENT_ID.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }
}
