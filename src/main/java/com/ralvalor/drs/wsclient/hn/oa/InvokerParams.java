/*
 * Holds the inputs for one OA web-service call: the target address, the operation type and a set
 * of string values the operations draw on. Each setter returns this, so a whole call can be built
 * in one chained expression. OAClient reads the address and the type itself and refuses a call
 * when either is missing. It passes the whole object to OASoapProcess, which picks the fields each
 * operation sends. Nothing is checked or defaulted here, so an unset field stays null.
 */
package com.ralvalor.drs.wsclient.hn.oa;

/**
 * OA 接口调用参数。setter 返回自身, 可链式调用:
 * <pre>new InvokerParams().setWsAddress(url).setpId(pid).setInterFaceType(IntFaceType.mettingFindAll)</pre>
 * 各接口用到哪些参数、按什么顺序作为 in0..inN 发送, 见 {@link OASoapProcess}。
 */
public class InvokerParams {
    /** 服务地址(WSDL 地址或服务地址) */
    private String wsAddress;
    /** 接口类型 */
    private IntFaceType interFaceType;
    /** 当前用户ID */
    private String pId;
    /** 会议ID / 通知ID */
    private String mtgId;
    /** 单位ID */
    private String unitId;
    /** 流程ID */
    private String flowId;
    /** 流程实例ID */
    private String processId;
    /** 节点ID */
    private String stateId;
    /** 请示汇报ID */
    private String qshbId;
    /** 安委办文稿ID */
    private String awId;
    /** 财务文稿ID */
    private String cwId;
    /** 指令分解文稿ID */
    private String pdId;
    /** 采集操作报文(IDU XML) */
    private String operatXml;
    /** 文件类型 */
    private String type;
    /** 文件名 */
    private String fileName;
    /** 文件内容(Base64) */
    private String fileByteBuf;
    /** 文件存储名 */
    private String memoryName;
    /** 分页: 起始 */
    private String first;
    /** 分页: 条数 */
    private String max;

    public String getWsAddress() {
        return wsAddress;
    }

    /**
     * Either a plain service address or one ending in ?wsdl works here, because OAClient trims it
     * and strips a trailing ?wsdl (case-insensitive) before posting.
     */
    public InvokerParams setWsAddress(String wsAddress) {
        this.wsAddress = wsAddress;
        return this;
    }

    public IntFaceType getInterFaceType() {
        return interFaceType;
    }

    /**
     * Required: OAClient throws IllegalArgumentException when this is null, before any request is
     * built, and the type's method name also fixes the reply element it expects,
     * {methodName}Response.
     */
    public InvokerParams setInterFaceType(IntFaceType interFaceType) {
        this.interFaceType = interFaceType;
        return this;
    }

    public String getpId() {
        return pId;
    }

    /**
     * The accessor pair keeps the lower-case p after get and set, so callers must use getpId and
     * setpId exactly as written.
     */
    public InvokerParams setpId(String pId) {
        this.pId = pId;
        return this;
    }

    public String getMtgId() {
        return mtgId;
    }

    public InvokerParams setMtgId(String mtgId) {
        this.mtgId = mtgId;
        return this;
    }

    public String getUnitId() {
        return unitId;
    }

    public InvokerParams setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public String getFlowId() {
        return flowId;
    }

    public InvokerParams setFlowId(String flowId) {
        this.flowId = flowId;
        return this;
    }

    public String getProcessId() {
        return processId;
    }

    public InvokerParams setProcessId(String processId) {
        this.processId = processId;
        return this;
    }

    public String getStateId() {
        return stateId;
    }

    public InvokerParams setStateId(String stateId) {
        this.stateId = stateId;
        return this;
    }

    public String getQshbId() {
        return qshbId;
    }

    public InvokerParams setQshbId(String qshbId) {
        this.qshbId = qshbId;
        return this;
    }

    public String getAwId() {
        return awId;
    }

    public InvokerParams setAwId(String awId) {
        this.awId = awId;
        return this;
    }

    public String getCwId() {
        return cwId;
    }

    public InvokerParams setCwId(String cwId) {
        this.cwId = cwId;
        return this;
    }

    public String getPdId() {
        return pdId;
    }

    public InvokerParams setPdId(String pdId) {
        this.pdId = pdId;
        return this;
    }

    public String getOperatXml() {
        return operatXml;
    }

    /**
     * Raw collection XML kept as text; Util.valueOfEleName can pull named fields such as c_flowid
     * out of a document of this kind.
     */
    public InvokerParams setOperatXml(String operatXml) {
        this.operatXml = operatXml;
        return this;
    }

    public String getType() {
        return type;
    }

    public InvokerParams setType(String type) {
        this.type = type;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public InvokerParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileByteBuf() {
        return fileByteBuf;
    }

    /**
     * The content is expected to be Base64 text already; no encoding happens here.
     */
    public InvokerParams setFileByteBuf(String fileByteBuf) {
        this.fileByteBuf = fileByteBuf;
        return this;
    }

    public String getMemoryName() {
        return memoryName;
    }

    public InvokerParams setMemoryName(String memoryName) {
        this.memoryName = memoryName;
        return this;
    }

    public String getFirst() {
        return first;
    }

    /**
     * Paging values are held as strings and are not checked as numbers here, so non-numeric text
     * is passed on unchanged.
     */
    public InvokerParams setFirst(String first) {
        this.first = first;
        return this;
    }

    public String getMax() {
        return max;
    }

    public InvokerParams setMax(String max) {
        this.max = max;
        return this;
    }
}
