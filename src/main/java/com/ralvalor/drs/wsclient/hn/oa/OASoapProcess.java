/*
 * Builds the SOAP 1.1 request text for one call to a web service, using the operation and argument
 * values held in an InvokerParams. process wraps the body produced by dynamicPackMethod in an
 * envelope whose service namespace and prefix come from the web service address. dynamicPackMethod
 * picks one builder per interface type, and each builder appends positional in0, in1, … elements
 * to a shared StringBuilder. Simple builders copy single getter values. Document builders read
 * named values from the operation XML, place some under nested elements, turn the rest into plain
 * children, and pass the id plus the serialized document to commonOpt. Every value goes through
 * xmlText before it reaches the request.
 */
package com.ralvalor.drs.wsclient.hn.oa;

import com.google.common.collect.Lists;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.util.ServiceUtil;

import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance renders requests only for the InvokerParams passed to its constructor; process
 * holds no state between calls and rebuilds the whole string each time.
 */
public class OASoapProcess {
    private static final Logger log = LoggerFactory.getLogger(OASoapProcess.class);

    /**
     * Read by every builder: the interface type chooses the operation element and the builder, and
     * the getters supply the argument values.
     */
    private InvokerParams params;

    public OASoapProcess(InvokerParams params) {
        this.params = params;
    }

    /**
     * Returns the complete envelope as a string. The namespace is derived from the web service
     * address, and its prefix qualifies the operation element and every inN element, so body and
     * declaration always agree.
     */
    public String process() {
        String nameSpace = ServiceUtil.getNamespace(params.getWsAddress());
        // The prefix is declared on the Envelope element below, which puts it in scope for the
        // whole body that dynamicPackMethod produces.
        String nsPrifix = ServiceUtil.getNamespacePrefix(nameSpace);
        StringBuilder xml = new StringBuilder("");
        // The namespace URI and prefix are appended as they are, without xmlText, while all
        // argument values in the body are escaped.
        xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:")
                .append(nsPrifix).append("=\"").append(nameSpace).append("\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append(dynamicPackMethod(nsPrifix))
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        // The guard avoids building a second copy of the request string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("封装好的SOAP: {}", xml.toString());
        }
        return xml.toString();
    }

    /**
     * Wraps the arguments in an element named by the interface type's method name. For example, a
     * prefix of ns and a method name of findAll give <ns:findAll>…</ns:findAll>. The matching
     * builder appends the argument elements between the open and close tags, so the builders must
     * only append and never reset methodSb.
     */
    private String dynamicPackMethod(String nsPrifix) {
        StringBuilder methodSb = new StringBuilder("");
        // The opening tag must be written before the switch, because every builder appends its
        // in0.. elements directly after whatever is already in methodSb.
        methodSb.append("<").append(nsPrifix).append(":")
                .append(params.getInterFaceType().getMethodName()).append(">");
        // Each case hands the same buffer and prefix to one builder. Builders that take values
        // directly from getters emit fixed positions. Builders that parse the operation XML always
        // emit exactly in0 (an id) and in1 (an escaped XML document) through commonOpt.
        switch (params.getInterFaceType()) {
            case mettingFindAll:
                //会议系统 - 查询待办
                mettingFindAll(methodSb, nsPrifix);
                break;
            case mettingEditMtg:
                //会议系统 - 查看会议
                mettingEditMtg(methodSb, nsPrifix);
                break;
            case flowSelectFLow:
                //流程系统 - 获取我的申请列表
                flowSelectFlow(methodSb, nsPrifix);
                break;
            case flowDaiBan:
                //流程系统 - 待办事宜
                flowDaiBan(methodSb, nsPrifix);
                break;
            case stateFirstState:
                //任意流程 - 获取第一个节点
                stateFirstState(methodSb, nsPrifix);
                break;
            case stateGetNextStates:
                //任意流程 - 获取下一步所有节点
                stateGetNextStates(methodSb, nsPrifix);
                break;
            case stateGetNextStatesByFlowid:
                //任意流程 - 退回获取下一步节点
                stateGetNextStatesByFlowId(methodSb, nsPrifix);
                break;
            case informFindAll:
                //通知通告 - 查询待办
                informFindAll(methodSb, nsPrifix);
                break;
            case informEditInform:
                //通知通告 - 查看通知
                informEditInform(methodSb, nsPrifix);
                break;
            case qshbBanli:
                //请示汇报 - 办理
                qshbBanli(methodSb, nsPrifix);
                break;
            case newNext:
                //请示汇报 - 下一步
                qshbNewNext(methodSb, nsPrifix);
                break;
            case next:
                //请示汇报 - 退回到上一节点
                qshbNext(methodSb, nsPrifix);
                break;
            case saveQshb:
                //请示汇报 - 发起
                qshbSaveQshb(methodSb, nsPrifix);
                break;
            case updateQshb:
                //请示汇报 - 修改文稿
                qshbUpdateQshb(methodSb, nsPrifix);
                break;
            case awbanli:
                //安委办 - 办理安委办文稿
                awBanli(methodSb, nsPrifix);
                break;
            case awnewNext:
                //安委办 - 发起下一流程文稿
                awNewNext(methodSb, nsPrifix);
                break;
            case awnext:
                //安委办 - 退回到上一节点或下一流程
                awNext(methodSb, nsPrifix);
                break;
            case save:
                //安委办 - 发起办文
                awSave(methodSb, nsPrifix);
                break;
            case update:
                //安委办 - 修改办文
                awUpdate(methodSb, nsPrifix);
                break;
            // These cases follow the same banli / newNext / next / save / update pattern as the aw
            // cases, but they use a cw root element and the cwId getter.
            case cwbanli:
                cwBanli(methodSb, nsPrifix);
                break;
            case cwnewNext:
                cwNewNext(methodSb, nsPrifix);
                break;
            case cwnext:
                cwNext(methodSb, nsPrifix);
                break;
            case cwsave:
                cwSave(methodSb, nsPrifix);
                break;
            case cwupdate:
                cwUpdate(methodSb, nsPrifix);
                break;
            case zlcdbanli:
                //工作指令任务分解 - 办理
                zlcdBanli(methodSb, nsPrifix);
                break;
            case zlcdnewNext:
                //工作指令任务分解 - 发起下一流程文稿
                zlcdNewNext(methodSb, nsPrifix);
                break;
            case zlcdnext:
                //工作指令任务分解 - 退回到上个步骤或下一流程
                zlcdNext(methodSb, nsPrifix);
                break;
            case zlcdsave:
                //工作指令任务分解 - 发起文稿
                zlcdSave(methodSb, nsPrifix);
                break;
            case zlcdupdate:
                //工作指令任务分解 - 修改文稿
                zlcdUpdate(methodSb, nsPrifix);
                break;
            case uploadFile:
                //上传文件
                uploadFile(methodSb, nsPrifix);
                break;
            case downloadFile:
                //下载文件
                downloadFile(methodSb, nsPrifix);
                break;
            case processLockProcess:
                //流程加锁
                processLockProcess(methodSb, nsPrifix);
                break;
            // Only logs. The closing tag is still appended, so an unmatched type produces an
            // operation element with no arguments rather than an exception.
            default:
                log.error("错误的枚举类型，虽然不可能发生...");
                break;
        }
        // The close tag uses the same method name and prefix as the opening tag, which keeps the
        // element well formed for every branch.
        methodSb.append("</").append(nsPrifix).append(":")
                .append(params.getInterFaceType().getMethodName()).append(">");
        return methodSb.toString();
    }

    /**
     * A single argument: in0 is the pId value.
     */
    private void mettingFindAll(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in0>");
    }

    /**
     * in0 is the mtgId and in1 is the pId. The order matters because the elements are identified
     * only by their position names.
     */
    private void mettingEditMtg(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>").append(xmlText(params.getMtgId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * in0 is the unitId and in1 is the pId.
     */
    private void flowSelectFlow(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getUnitId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * Three positional arguments: pId, then first, then max. xmlText renders each value through
     * String.valueOf, so a null getter result is sent as the text null rather than being left out.
     */
    private void flowDaiBan(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getFirst()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getMax()))
                .append("</").append(nsPrifix).append(":in2>");
    }

    /**
     * A single argument, the flowId, in in0.
     */
    private void stateFirstState(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getFlowId()))
                .append("</").append(nsPrifix).append(":in0>");
    }

    /**
     * A single argument, the processId, in in0.
     */
    private void stateGetNextStates(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>");
    }

    /**
     * in0 is the flowId and in1 is the stateId.
     */
    private void stateGetNextStatesByFlowId(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getFlowId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getStateId()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * Same shape as mettingFindAll: only the pId, in in0.
     */
    private void informFindAll(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in0>");
    }

    /**
     * Same shape as mettingEditMtg: the mtgId getter supplies in0 and the pId supplies in1.
     */
    private void informEditInform(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getMtgId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * in0 is the processId, in1 the qshbId and in2 the pId.
     */
    private void qshbBanli(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getQshbId()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in2>");
    }

    /**
     * Builds a qshb document from the operation XML and sends it with the flowId. The lookups
     * below use the names without the c_ prefix. remove both reads a value and takes it out of the
     * map, so stateid and userids end up only inside process, and flowid is not copied into the
     * document.
     */
    private void qshbNewNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_userid", "c_unitid", "c_title", "c_hbnr", "c_deptid", "c_stateid", "c_userids"));
        // flowid must be removed before the loop so that it travels only as in0 and does not also
        // appear as a child of qshb.
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("qshb");
        // process is always created here, even if stateid or userids are missing or empty, unlike
        // qshbNext, which adds it only when stateid has text.
        Element processEle = root.addElement("process");
        processEle.addElement("stateid").setText(name2Value.remove("stateid"));
        processEle.addElement("userids").setText(name2Value.remove("userids"));
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        // Every entry still left in the map becomes a direct child of the root, named by its key.
        // Child order follows the map's iteration order.
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        // doc.asXML includes the XML declaration with UTF-8 as its encoding. commonOpt escapes
        // that whole text, so it arrives as one string argument.
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Builds the document for sending a qshb back a step. The nested elements are conditional. If
     * idea has text, unitid, deptid and idea move into yijian. If idea is empty, those three
     * remain in the map and become plain root children instead. For example, idea="ok" gives
     * <yijian><unitid/><deptid/><idea>ok</idea></yijian>, while idea="" gives
     * <unitid/><deptid/><idea/> directly under qshb.
     */
    private void qshbNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_idea", "c_stateid", "c_userid", "c_title", "c_hbnr", "c_unitid", "c_deptid", "c_userids", "c_qshbid"));
        String qshbId = name2Value.remove("qshbid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("qshb");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        // stateid opens process only when it has text. userids is nested only if it also has text;
        // otherwise it stays in the map and is written as a root-level userids element by the loop
        // below.
        if (!HelpFunction.isEmpty(name2Value.get("stateid"))) {
            Element proEle = root.addElement("process");
            proEle.addElement("stateid").setText(name2Value.remove("stateid"));
            if (!HelpFunction.isEmpty(name2Value.get("userids"))) {
                proEle.addElement("userids").setText(name2Value.remove("userids"));
            }
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        // qshbid, removed earlier, is sent as in0 in place of a flow id, which identifies the
        // existing document.
        commonOpt(methodSb, nsPrifix, qshbId, doc.asXML());
    }

    /**
     * Creating a new qshb has no nested groups. All requested values except flowid become flat
     * children of qshb, and flowid goes to in0.
     */
    private void qshbSaveQshb(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_unitid", "c_deptid", "c_userid", "c_title", "c_hbnr"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("qshb");
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Same yijian rule as qshbNext, but with no process group. When idea is empty, unitid and
     * deptid are sent as flat root children.
     */
    private void qshbUpdateQshb(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_idea", "c_userid", "c_title", "c_hbnr", "c_qshbid", "c_unitid", "c_deptid"));
        String qshbId = name2Value.remove("qshbid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("qshb");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, qshbId, doc.asXML());
    }

    /**
     * in0 is the processId, in1 the awId and in2 the pId.
     */
    private void awBanli(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getAwId()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in2>");
    }

    /**
     * Same layout as qshbNewNext, but with an aw root and a larger set of requested names. process
     * with stateid and userids is always present, flowid goes to in0, and every other value
     * becomes a flat aw child.
     */
    private void awNewNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_unitid", "c_deptid", "c_userid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_isadd", "c_stateid", "c_userids", "c_flowid"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("aw");
        Element processEle = root.addElement("process");
        processEle.addElement("stateid").setText(name2Value.remove("stateid"));
        processEle.addElement("userids").setText(name2Value.remove("userids"));
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Same conditional rules as qshbNext under an aw root. yijian is built only when idea has
     * text, and process only when stateid has text. userids is nested only when non-empty. awid is
     * removed first and sent as in0.
     */
    private void awNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_awid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_isadd", "c_userid", "c_unitid", "c_deptid", "c_idea", "c_stateid", "c_userids"));
        String awId = name2Value.remove("awid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("aw");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        if (!HelpFunction.isEmpty(name2Value.get("stateid"))) {
            Element proEle = root.addElement("process");
            proEle.addElement("stateid").setText(name2Value.remove("stateid"));
            if (!HelpFunction.isEmpty(name2Value.get("userids"))) {
                proEle.addElement("userids").setText(name2Value.remove("userids"));
            }
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, awId, doc.asXML());
    }


    /**
     * Creating an aw record: flowid goes to in0 and all remaining requested values become flat
     * children of aw.
     */
    private void awSave(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_unitid", "c_deptid", "c_userid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("aw");
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Same as qshbUpdateQshb under an aw root. unitid, deptid and idea are grouped in yijian only
     * when idea has text, and awid is sent as in0.
     */
    private void awUpdate(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_awid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_userid", "c_unitid", "c_deptid", "c_idea"));
        String awId = name2Value.remove("awid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("aw");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, awId, doc.asXML());
    }


    /**
     * in0 is the processId, in1 the cwId and in2 the pId.
     */
    private void cwBanli(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getCwId()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in2>");
    }

    /**
     * Builds a cw document the same way awNewNext builds an aw one. process is always written, and
     * flowid is excluded from the document and sent as in0.
     */
    private void cwNewNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_unitid", "c_deptid", "c_userid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_isadd", "c_stateid", "c_userids"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("cw");
        Element processEle = root.addElement("process");
        processEle.addElement("stateid").setText(name2Value.remove("stateid"));
        processEle.addElement("userids").setText(name2Value.remove("userids"));
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Same conditional yijian and process grouping as awNext under a cw root. cwid is removed
     * first so that it travels only as in0.
     */
    private void cwNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_cwid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_isadd", "c_userid", "c_unitid", "c_deptid", "c_idea", "c_stateid", "c_userids"));
        String cwId = name2Value.remove("cwid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("cw");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        if (!HelpFunction.isEmpty(name2Value.get("stateid"))) {
            Element proEle = root.addElement("process");
            proEle.addElement("stateid").setText(name2Value.remove("stateid"));
            if (!HelpFunction.isEmpty(name2Value.get("userids"))) {
                proEle.addElement("userids").setText(name2Value.remove("userids"));
            }
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, cwId, doc.asXML());
    }


    /**
     * Flat cw document for creating a record: every requested value except flowid becomes a child
     * of cw.
     */
    private void cwSave(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_unitid", "c_deptid", "c_userid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("cw");
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Same as awUpdate with a cw root. yijian is added only when idea has text, and cwid is sent
     * as in0.
     */
    private void cwUpdate(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_cwid", "c_gzrw", "c_mbyyq", "c_endtime", "c_mark", "c_report", "c_userid", "c_unitid", "c_deptid", "c_idea"));
        String cwId = name2Value.remove("cwid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("cw");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            root.addElement(entry.getKey()).setText(entry.getValue());
        }
        commonOpt(methodSb, nsPrifix, cwId, doc.asXML());
    }



    /**
     * in0 is the processId, in1 the pdId and in2 the pId.
     */
    private void zlcdBanli(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getPdId()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in2>");
    }

    /**
     * Like the other newNext builders, but with a zlcd root and one extra rule in the loop for the
     * fujian value.
     */
    private void zlcdNewNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_title", "c_unitid", "c_deptid", "c_userid", "c_remark", "c_stateid", "c_userids", "c_fujian"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("zlcd");
        Element processEle = root.addElement("process");
        processEle.addElement("stateid").setText(name2Value.remove("stateid"));
        processEle.addElement("userids").setText(name2Value.remove("userids"));
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            // A fujian value is treated as XML rather than text. It is parsed by XmlHelper.getDoc,
            // and its root element is attached under zlcd as a subtree. The key is compared in
            // lower case, so a key such as FuJian follows the same path.
            if ("fujian".equals(entry.getKey().toLowerCase())) {
                // The attached element keeps its own name from the parsed XML, not the name
                // fujian.
                root.add(XmlHelper.getDoc(entry.getValue()).getRootElement());
            } else {
                root.addElement(entry.getKey()).setText(entry.getValue());
            }
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Like the other next builders, with two additions. opinion joins yijian, ahead of unitid, but
     * only when idea has text; otherwise opinion stays a flat child. fujian is attached as parsed
     * XML. pdid is removed first and sent as in0.
     */
    private void zlcdNext(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_pdid", "c_title", "c_remark", "c_delFileids", "c_processid", "c_opinion", "c_unitid", "c_deptid", "c_userid", "c_fujian", "c_stateid", "c_userids", "c_idea"));
        String pdid = name2Value.remove("pdid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("zlcd");
        if (!HelpFunction.isEmpty(name2Value.get("idea"))) {
            Element yjEle = root.addElement("yijian");
            yjEle.addElement("opinion").setText(name2Value.remove("opinion"));
            yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
            yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
            yjEle.addElement("idea").setText(name2Value.remove("idea"));
        }
        if (!HelpFunction.isEmpty(name2Value.get("stateid"))) {
            Element proEle = root.addElement("process");
            proEle.addElement("stateid").setText(name2Value.remove("stateid"));
            if (!HelpFunction.isEmpty(name2Value.get("userids"))) {
                proEle.addElement("userids").setText(name2Value.remove("userids"));
            }
        }
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            if ("fujian".equals(entry.getKey().toLowerCase())) {
                root.add(XmlHelper.getDoc(entry.getValue()).getRootElement());
            } else {
                root.addElement(entry.getKey()).setText(entry.getValue());
            }
        }
        commonOpt(methodSb, nsPrifix, pdid, doc.asXML());
    }


    /**
     * Flat zlcd document for creating a record, except that fujian is parsed and attached as an
     * XML subtree. flowid goes to in0.
     */
    private void zlcdSave(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_flowid", "c_unitid", "c_deptid", "c_userid", "c_title", "c_remark", "c_fujian"));
        String flowId = name2Value.remove("flowid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("zlcd");
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            if ("fujian".equals(entry.getKey().toLowerCase())) {
                root.add(XmlHelper.getDoc(entry.getValue()).getRootElement());
            } else {
                root.addElement(entry.getKey()).setText(entry.getValue());
            }
        }
        commonOpt(methodSb, nsPrifix, flowId, doc.asXML());
    }

    /**
     * Unlike every other update builder, this one creates yijian unconditionally. opinion, unitid,
     * deptid and idea are always nested, even when idea is empty, so none of them can appear as
     * flat root children.
     */
    private void zlcdUpdate(StringBuilder methodSb, String nsPrifix) {
        Map<String, String> name2Value = Util.valueOfEleName(params.getOperatXml(),
                Lists.newArrayList("c_pdid", "c_title", "c_remark", "c_delFileids", "c_processid", "c_opinion", "c_unitid", "c_deptid", "c_userid", "c_fujian", "c_idea"));
        String pdId = name2Value.remove("pdid");
        // 文档内容添加
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        Element root = doc.addElement("zlcd");
        // remove is called for all four names here, so the loop below never sees them, whether or
        // not the operation XML supplied them.
        Element yjEle = root.addElement("yijian");
        yjEle.addElement("opinion").setText(name2Value.remove("opinion"));
        yjEle.addElement("unitid").setText(name2Value.remove("unitid"));
        yjEle.addElement("deptid").setText(name2Value.remove("deptid"));
        yjEle.addElement("idea").setText(name2Value.remove("idea"));
        // 公共参数添加
        Set<Map.Entry<String, String>> paramSet = name2Value.entrySet();
        for (Map.Entry<String, String> entry : paramSet) {
            if ("fujian".equals(entry.getKey().toLowerCase())) {
                root.add(XmlHelper.getDoc(entry.getValue()).getRootElement());
            } else {
                root.addElement(entry.getKey()).setText(entry.getValue());
            }
        }
        commonOpt(methodSb, nsPrifix, pdId, doc.asXML());
    }


    /**
     * Four positional arguments: file content, type, file name and unitId. The content object is
     * turned into text by String.valueOf inside xmlText and is then escaped like any other value.
     */
    private void uploadFile(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getFileByteBuf()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getType()))
                .append("</").append(nsPrifix).append(":in1>")
                .append("<").append(nsPrifix).append(":in2>")
                .append(xmlText(params.getFileName()))
                .append("</").append(nsPrifix).append(":in2>")
                .append("<").append(nsPrifix).append(":in3>")
                .append(xmlText(params.getUnitId()))
                .append("</").append(nsPrifix).append(":in3>");
    }

    /**
     * in0 is the type and in1 is the memoryName.
     */
    private void downloadFile(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getType()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getMemoryName()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * in0 is the processId and in1 is the pId.
     */
    private void processLockProcess(StringBuilder methodSb, String nsPrifix) {
        methodSb.append("<").append(nsPrifix).append(":in0>")
                .append(xmlText(params.getProcessId()))
                .append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>")
                .append(xmlText(params.getpId()))
                .append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * Shared tail for every builder that parses the operation XML. in0 carries the id and in1
     * carries the serialized document. Because in1 is escaped, a declaration such as <?xml
     * version="1.0" encoding="UTF-8"?> is sent as &lt;?xml version=&quot;1.0&quot;
     * encoding=&quot;UTF-8&quot;?&gt;. The service therefore receives a string, not nested SOAP
     * elements.
     */
    private void commonOpt(StringBuilder methodSb, String nsPrifix, String in0, String in1) {
        // in1 是一篇XML文档(带XML声明), 作为字符串参数须转义
        methodSb.append("<").append(nsPrifix).append(":in0>").append(xmlText(in0)).append("</").append(nsPrifix).append(":in0>")
                .append("<").append(nsPrifix).append(":in1>").append(xmlText(in1)).append("</").append(nsPrifix).append(":in1>");
    }

    /**
     * Escapes the five characters that are special in XML so that a value cannot end or change the
     * surrounding element. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Other characters
     * pass through unchanged, and an empty value gives an empty string.
     */
    private static String xmlText(Object value) {
        // String.valueOf turns null into the four-letter text null instead of throwing, so every
        // getter result produces some element content.
        String text = String.valueOf(value);
        // The buffer starts at the input length, which is exact when nothing needs escaping; each
        // replacement grows it as needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Because & is replaced with &amp;, text that already contains an entity such as
                // &lt; is escaped again to &amp;lt;. The receiver then decodes it back to the
                // original &lt;.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
