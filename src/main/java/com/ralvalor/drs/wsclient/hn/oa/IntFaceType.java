package com.ralvalor.drs.wsclient.hn.oa;

/**
 * OA WebService 接口类型。
 * <p>
 * 各 OA 子系统(会议、流程、通知、请示汇报、安委办、财务、指令分解、文件)是各自的服务地址,
 * 远程方法名有重名(如各系统都有 banli、newNext、next、save、update), 故常量名带子系统前缀以示区分,
 * {@link #getMethodName()} 给出写进 SOAP 请求体的远程方法名。采集报文中的 Method 值即远程方法名,
 * 处理类按子系统补上前缀后用 valueOf 取常量(Aw 只给 next/newNext 补 "aw", Cw 补 "cw", Zlcd 补 "zlcd")。
 */
public enum IntFaceType {
    /** 会议系统 - 查询待办 */
    mettingFindAll("findAll"),
    /** 会议系统 - 查看会议 */
    mettingEditMtg("editMtg"),
    /** 流程系统 - 获取我的申请列表 */
    flowSelectFLow("selectFLow"),
    /** 流程系统 - 待办事宜 */
    flowDaiBan("daiBan"),
    /** 任意流程 - 获取第一个节点 */
    stateFirstState("firstState"),
    /** 任意流程 - 获取下一步所有节点 */
    stateGetNextStates("getNextStates"),
    /** 任意流程 - 退回获取下一步节点 */
    stateGetNextStatesByFlowid("getNextStatesByFlowid"),
    /** 通知通告 - 查询待办 */
    informFindAll("findAll"),
    /** 通知通告 - 查看通知 */
    informEditInform("editInform"),
    /** 请示汇报 - 办理 */
    qshbBanli("banli"),
    /** 请示汇报 - 下一步 */
    newNext("newNext"),
    /** 请示汇报 - 退回到上一节点 */
    next("next"),
    /** 请示汇报 - 发起 */
    saveQshb("saveQshb"),
    /** 请示汇报 - 修改文稿 */
    updateQshb("updateQshb"),
    /** 安委办 - 办理安委办文稿 */
    awbanli("banli"),
    /** 安委办 - 发起下一流程文稿 */
    awnewNext("newNext"),
    /** 安委办 - 退回到上一节点或下一流程 */
    awnext("next"),
    /** 安委办 - 发起办文 */
    save("save"),
    /** 安委办 - 修改办文 */
    update("update"),
    /** 财务 - 办理 */
    cwbanli("banli"),
    /** 财务 - 发起下一流程文稿 */
    cwnewNext("newNext"),
    /** 财务 - 退回到上一节点或下一流程 */
    cwnext("next"),
    /** 财务 - 发起文稿 */
    cwsave("save"),
    /** 财务 - 修改文稿 */
    cwupdate("update"),
    /** 工作指令任务分解 - 办理 */
    zlcdbanli("banli"),
    /** 工作指令任务分解 - 发起下一流程文稿 */
    zlcdnewNext("newNext"),
    /** 工作指令任务分解 - 退回到上个步骤或下一流程 */
    zlcdnext("next"),
    /** 工作指令任务分解 - 发起文稿 */
    zlcdsave("save"),
    /** 工作指令任务分解 - 修改文稿 */
    zlcdupdate("update"),
    /** 上传文件 */
    uploadFile("uploadFile"),
    /** 下载文件 */
    downloadFile("downloadFile"),
    /** 流程加锁 */
    processLockProcess("lockProcess");

    /** 远程方法名 */
    private final String methodName;

    IntFaceType(String methodName) {
        this.methodName = methodName;
    }

    /**
     * @return SOAP 请求体中使用的远程方法名, 应答元素为 方法名 + "Response"
     */
    public String getMethodName() {
        return methodName;
    }
}
