/*
 * JPA entity mapping one row of T_DRS_ROLE to an int key and a name; it holds no links, so a
 * role's users and menus must be looked up in other tables by this id.
 */
package com.ralvalor.powermanager.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 控制台角色。用户与角色的对应在T_DRS_USER_ROLE中，角色可用的菜单在T_DRS_ROLE_MENU中。
 */
@Entity
@Table(name = "T_DRS_ROLE")
public class Role implements Serializable {
    private static final long serialVersionUID = -3915703624093391247L;

    /** 角色ID */
    @Id
    @Column(name = "N_ROLE_ID")
    private int id;

    /** 角色名称 */
    @Column(name = "C_ROLE_NAME")
    private String name;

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
}
