/*
 * Stand-in for the Hunan face-matching service RecoService (人像比对 1:N, SOAP, namespace http://tempuri.org/) that
 * util.hn.HnRxbdUtil calls for the handlers business.hn.jg.RxbdCx, RxbdTb, RxbdYbCx and Dict. Published from
 * the service interface already in the repo (wsclient.hn.RecoServiceSoap) with the JAX-WS RI, so its WSDL is the one
 * the generated client expects. It answers from stubs/data/hn2/reco.json.
 */
package stubs.hn2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.drs.wsclient.hn.ArrayOfBase64Binary;
import com.ralvalor.drs.wsclient.hn.ArrayOfDictItem;
import com.ralvalor.drs.wsclient.hn.ArrayOfFloat;
import com.ralvalor.drs.wsclient.hn.ArrayOfLibraryInfo;
import com.ralvalor.drs.wsclient.hn.ArrayOfMatchResultWithPerson;
import com.ralvalor.drs.wsclient.hn.ArrayOfMatchRet;
import com.ralvalor.drs.wsclient.hn.ArrayOfUnsignedInt;
import com.ralvalor.drs.wsclient.hn.DictItem;
import com.ralvalor.drs.wsclient.hn.LibraryInfo;
import com.ralvalor.drs.wsclient.hn.MatchResultWithPerson;
import com.ralvalor.drs.wsclient.hn.RecoServiceSoap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Logon takes a licence {@code <licence><userid value/><password value/>…} of the data set and gives a session;
 * every other call needs a live session. 1:N comparison (SubmitTask1ToNMultLib) scores each person of the chosen
 * libraries by the share of bytes the photos have in common (0-100), keeps those meeting the task's condition
 * ({@code <task resultcount sfzh><kb id regionlist genderlist birthrange="yyyyMMdd-yyyyMMdd" threshold/>…}), best
 * first, and stores the task (state 4). GetTaskInfo gives {@code <taskinfo><task><baseinfo state/></task><resultlist>
 * <result/>…}; Get1ToNResultWithPersonMultLib the results of a finished task. Tasks of the data set are scored the same
 * way at start; one without a photo stays pending (state 2). Failures come back as result false with strErrMsg.
 */
@WebService(endpointInterface = "com.ralvalor.drs.wsclient.hn.RecoServiceSoap", targetNamespace = "http://tempuri.org/",
        serviceName = "RecoService", portName = "RecoServiceSoap")
public class RecoServer implements RecoServiceSoap {

    private final JSONObject data;
    private final Set<String> sessions = new HashSet<String>();
    private final Map<Long, List<MatchResultWithPerson>> tasks = new HashMap<Long, List<MatchResultWithPerson>>();
    private long taskSeq = 2000;
    private Endpoint endpoint;

    RecoServer(JSONObject data) {
        this.data = data;
        for (Object o : data.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            tasks.put(t.getLong("id"), t.getString("photo") == null ? null
                    : match(t.getLong("id"), Base64.getDecoder().decode(t.getString("photo")), t.getString("condition")));
        }
    }

    RecoServer start(String url) {
        endpoint = new com.sun.xml.ws.spi.ProviderImpl().createAndPublishEndpoint(url, this);
        return this;
    }

    @Override
    public synchronized void logon(String licence, Holder<String> sessionId, Holder<String> err, Holder<Boolean> result) {
        try {
            Element l = read(licence).getRootElement();
            for (Object o : data.getJSONArray("licences")) {
                JSONObject lic = (JSONObject) o;
                if (lic.getString("userid").equals(l.element("userid").attributeValue("value"))
                        && lic.getString("password").equals(l.element("password").attributeValue("value"))) {
                    sessionId.value = "S" + (sessions.size() + 1) + "-" + lic.getString("userid");
                    sessions.add(sessionId.value);
                    result.value = true;
                    return;
                }
            }
            fail(err, result, "用户名或密码错误");
        } catch (Exception e) {
            fail(err, result, "licence无效: " + e.getMessage());
        }
    }

    @Override
    public synchronized void logoff(String sessionId) {
        sessions.remove(sessionId);
    }

    @Override
    public synchronized void downloadLibraryInfo(String sessionId, Holder<ArrayOfLibraryInfo> libs, Holder<String> err, Holder<Boolean> result) {
        if (session(sessionId, err, result)) {
            libs.value = new ArrayOfLibraryInfo();
            for (Object o : data.getJSONArray("libraries")) {
                LibraryInfo li = new LibraryInfo();
                li.setNLibraryID(((JSONObject) o).getLongValue("id"));
                li.setStrLibraryName(((JSONObject) o).getString("name"));
                libs.value.getLibraryInfo().add(li);
            }
        }
    }

    @Override
    public synchronized void downloadDictGender(String sessionId, Holder<ArrayOfDictItem> items, Holder<String> err, Holder<Boolean> result) {
        dict("genders", sessionId, items, err, result);
    }

    @Override
    public synchronized void downloadDictRegion(String sessionId, Holder<ArrayOfDictItem> items, Holder<String> err, Holder<Boolean> result) {
        dict("regions", sessionId, items, err, result);
    }

    private void dict(String name, String sessionId, Holder<ArrayOfDictItem> items, Holder<String> err, Holder<Boolean> result) {
        if (session(sessionId, err, result)) {
            items.value = new ArrayOfDictItem();
            for (Object o : data.getJSONArray(name)) {
                DictItem d = new DictItem();
                d.setNID(((JSONObject) o).getLongValue("id"));
                d.setStrName(((JSONObject) o).getString("name"));
                items.value.getDictItem().add(d);
            }
        }
    }

    @Override
    public synchronized void submitTask1ToNMultLib(String sessionId, String operateInfo, byte[] photo, String condition, long timeout,
            Holder<ArrayOfMatchResultWithPerson> res, Holder<Long> taskId, Holder<String> err, Holder<Boolean> result) {
        if (!session(sessionId, err, result)) {
            return;
        }
        try {
            String operator = read(operateInfo).getRootElement().element("operator").attributeValue("value");
            if (operator == null || operator.trim().isEmpty()) {
                fail(err, result, "操作人为空");
                return;
            }
            if (photo == null || photo.length == 0) {
                fail(err, result, "比对照片为空");
                return;
            }
            taskId.value = ++taskSeq;
            List<MatchResultWithPerson> found = match(taskId.value, photo, condition);
            tasks.put(taskId.value, found);
            res.value = new ArrayOfMatchResultWithPerson();
            res.value.getMatchResultWithPerson().addAll(found);
        } catch (Exception e) {
            fail(err, result, "比对条件无效: " + e.getMessage());
        }
    }

    @Override
    public synchronized void getTaskInfo(String sessionId, long taskId, long infoType, Holder<String> info, Holder<String> err, Holder<Boolean> result) {
        if (!session(sessionId, err, result)) {
            return;
        }
        if (!tasks.containsKey(taskId)) {
            fail(err, result, "任务[" + taskId + "]不存在");
            return;
        }
        List<MatchResultWithPerson> found = tasks.get(taskId);
        Document d = DocumentHelper.createDocument();
        Element root = d.addElement("taskinfo");
        root.addElement("task").addElement("baseinfo").addAttribute("id", String.valueOf(taskId)).addAttribute("state", found == null ? "2" : "4");
        Element list = root.addElement("resultlist");
        if (found != null && infoType >= 3) {
            for (MatchResultWithPerson m : found) {
                list.addElement("result").addAttribute("sfzh", m.getSfzh()).addAttribute("simi", String.valueOf(m.getFSimi()));
            }
        }
        info.value = d.asXML();
    }

    @Override
    public synchronized void get1ToNResultWithPersonMultLib(String sessionId, long taskId, int libId, Holder<ArrayOfMatchResultWithPerson> res,
            Holder<String> err, Holder<Boolean> result) {
        if (!session(sessionId, err, result)) {
            return;
        }
        if (!tasks.containsKey(taskId)) {
            fail(err, result, "任务[" + taskId + "]不存在");
            return;
        }
        if (tasks.get(taskId) == null) {
            fail(err, result, "任务[" + taskId + "]尚未完成");
            return;
        }
        res.value = new ArrayOfMatchResultWithPerson();
        for (MatchResultWithPerson m : tasks.get(taskId)) {
            if (libId == 0 || String.valueOf(libId).equals(m.getLibId())) {
                res.value.getMatchResultWithPerson().add(m);
            }
        }
    }

    /** The persons meeting the task condition, scored against the photo, best first, at most resultcount. */
    private List<MatchResultWithPerson> match(long taskId, byte[] photo, String condition) {
        List<MatchResultWithPerson> out = new ArrayList<MatchResultWithPerson>();
        Element task;
        try {
            task = read(condition).getRootElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        String sfzh = task.attributeValue("sfzh");
        for (Object k : task.elements("kb")) {
            Element kb = (Element) k;
            float threshold = Float.parseFloat(kb.attributeValue("threshold"));
            for (Object o : data.getJSONArray("persons")) {
                JSONObject p = (JSONObject) o;
                String birth = kb.attributeValue("birthrange");
                if (!kb.attributeValue("id").equals(p.getString("lib"))
                        || !kb.attributeValue("regionlist").isEmpty() && !Hn2StandIns.listed(kb.attributeValue("regionlist"), p.getString("hkszd"))
                        || !kb.attributeValue("genderlist").isEmpty() && !Hn2StandIns.listed(kb.attributeValue("genderlist"), p.getString("xb"))
                        || !birth.isEmpty() && (p.getString("csrq").compareTo(birth.split("-")[0]) < 0
                                || p.getString("csrq").compareTo(birth.split("-")[1]) > 0)
                        || sfzh != null && !sfzh.isEmpty() && !sfzh.equals(p.getString("sfzh"))) {
                    continue;
                }
                byte[] face = Base64.getDecoder().decode(p.getString("photo"));
                int same = 0;
                for (int i = 0; i < Math.min(face.length, photo.length); i++) {
                    same += face[i] == photo[i] ? 1 : 0;
                }
                float simi = Math.round(1000f * same / Math.max(face.length, photo.length)) / 10f;
                if (simi < threshold) {
                    continue;
                }
                MatchResultWithPerson m = new MatchResultWithPerson();
                m.setNTaskID(taskId);
                m.setFSimi(simi);
                m.setByPhoto(face);
                m.setSfzh(p.getString("sfzh"));
                m.setZwxm(p.getString("zwxm"));
                m.setCsrq(p.getString("csrq"));
                m.setXb(p.getString("xb"));
                m.setHkszd(p.getString("hkszd"));
                m.setLibId(p.getString("lib"));
                out.add(m);
            }
        }
        Collections.sort(out, new Comparator<MatchResultWithPerson>() {
            @Override
            public int compare(MatchResultWithPerson a, MatchResultWithPerson b) {
                return Float.compare(b.getFSimi(), a.getFSimi());
            }
        });
        int count = Integer.parseInt(task.attributeValue("resultcount").trim());
        return new ArrayList<MatchResultWithPerson>(out.subList(0, Math.min(count, out.size())));
    }

    private boolean session(String sessionId, Holder<String> err, Holder<Boolean> result) {
        if (!sessions.contains(sessionId)) {
            fail(err, result, "会话无效,请先登录");
            return false;
        }
        result.value = true;
        return true;
    }

    private static void fail(Holder<String> err, Holder<Boolean> result, String msg) {
        err.value = msg;
        result.value = false;
    }

    private static Document read(String xml) throws Exception {
        return new SAXReader().read(new StringReader(xml));
    }

    // operations the handlers do not use

    @Override
    public void get1ToNResultWithPerson(String s, long t, ArrayOfUnsignedInt l, Holder<ArrayOfMatchResultWithPerson> r, Holder<String> e,
            Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void submitTask1ToN(String s, String o, byte[] p, String c, long t, Holder<ArrayOfMatchRet> r, Holder<Long> id, Holder<String> e,
            Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void asynSubmitTask1ToN(String s, String o, byte[] p, String c, Holder<Long> id, Holder<String> e, Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void get1ToNResult(String s, long t, Holder<ArrayOfMatchRet> r, Holder<String> e, Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void asynSubmitTask1ToNMultLib(String s, String o, byte[] p, String c, Holder<Long> id, Holder<String> e, Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void submitTaskPicVSMulPic(String s, String o, byte[] p, ArrayOfBase64Binary b, Holder<ArrayOfFloat> f, Holder<String> e,
            Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void submitTaskPicVSPic(String s, String o, byte[] p, byte[] b, Holder<Float> f, Holder<String> e, Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }

    @Override
    public void submitTaskPicVSPerson(String s, String o, byte[] p, String l, String id, Holder<ArrayOfMatchRet> r, Holder<String> e,
            Holder<Boolean> ok) {
        fail(e, ok, "不支持的操作");
    }
}
