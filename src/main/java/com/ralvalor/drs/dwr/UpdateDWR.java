/*
 * Runs UpdateOldDataEnv's update and returns its result string unchanged.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.util.UpdateOldDataEnv;

/**
 * 系统更新
 */
public class UpdateDWR {

    public String update(){
        return UpdateOldDataEnv.executeUpdate();
    }
}
