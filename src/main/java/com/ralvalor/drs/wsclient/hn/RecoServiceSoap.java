/*
 * Declares the SOAP contract of a remote recognition service as a JAX-WS endpoint interface, from
 * which a runtime proxy builds each request and parses each response. Every operation returns void
 * and passes its outputs back through Holder arguments: the caller creates the Holder objects,
 * makes the call, then reads the Boolean flag, the error-message string and any result list or
 * scalar from them. Logon is the only operation that hands back a strSessionID through a holder,
 * and all the others take strSessionID as a plain String input. The Asyn submit operations return
 * only a task number and no match list, whereas SubmitTask1ToN and SubmitTask1ToNMultLib return
 * both a list and a task number. The Get1ToNResult family and GetTaskInfo take a task number as a
 * plain long input.
 */
package com.ralvalor.drs.wsclient.hn;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://tempuri.org/", name = "RecoServiceSoap")
@XmlSeeAlso({com.ralvalor.drs.wsclient.hn.ObjectFactory.class})
public interface RecoServiceSoap {


    // Fetches results for an earlier task by its nTaskID, together with a lstTemplateID list of
    // unsigned integers sent as plain input. The results come back in lstResult1ToN as
    // match-with-person entries, unlike get1ToNResult, which fills a list of plain match entries.
    // As with every INOUT holder here, whatever value the caller leaves in lstResult1ToN or
    // strErrMsg is also sent in the request and is then replaced by the value in the response.
    @WebMethod(operationName = "Get1ToNResultWithPerson", action = "http://tempuri.org/Get1ToNResultWithPerson")
    @RequestWrapper(localName = "Get1ToNResultWithPerson", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResultWithPerson")
    @ResponseWrapper(localName = "Get1ToNResultWithPersonResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResultWithPersonResponse")
    public void get1ToNResultWithPerson(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/")
            long nTaskID,
            @WebParam(name = "lstTemplateID", targetNamespace = "http://tempuri.org/")
            ArrayOfUnsignedInt lstTemplateID,
            @WebParam(name = "lstResult1ToN", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchResultWithPerson> lstResult1ToN,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "Get1ToNResultWithPersonResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> get1ToNResultWithPersonResult
    );

    // Takes only the session string; the entries come back in lstGender as ArrayOfDictItem, with
    // the Boolean flag in the OUT holder. downloadDictRegion has exactly the same shape and item
    // type, so one piece of code can read the result of either call.
    @WebMethod(operationName = "DownloadDictGender", action = "http://tempuri.org/DownloadDictGender")
    @RequestWrapper(localName = "DownloadDictGender", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadDictGender")
    @ResponseWrapper(localName = "DownloadDictGenderResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadDictGenderResponse")
    public void downloadDictGender(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "lstGender", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfDictItem> lstGender,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "DownloadDictGenderResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> downloadDictGenderResult
    );

    // Same parameter pattern as downloadDictGender, but it fills lstRegion. Only the Boolean
    // result holder is OUT rather than INOUT, so its initial value is never sent and it can start
    // empty; lstRegion and strErrMsg are INOUT, so their starting values go out in the request.
    @WebMethod(operationName = "DownloadDictRegion", action = "http://tempuri.org/DownloadDictRegion")
    @RequestWrapper(localName = "DownloadDictRegion", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadDictRegion")
    @ResponseWrapper(localName = "DownloadDictRegionResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadDictRegionResponse")
    public void downloadDictRegion(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "lstRegion", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfDictItem> lstRegion,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "DownloadDictRegionResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> downloadDictRegionResult
    );

    // Sends one picture as byPicA with an operate-info XML string, a condition string and
    // nTimeOutBySec as a long. Both lstMatchRet and nTaskID are INOUT, so a single call yields
    // both a match list and a task number, and that number fits the long nTaskID parameter of
    // get1ToNResult and getTaskInfo. JAXB maps byte[] to base64Binary by default, so the picture
    // grows by about a third on the wire: a 300 KB image travels as roughly 400 KB of text.
    @WebMethod(operationName = "SubmitTask1ToN", action = "http://tempuri.org/SubmitTask1ToN")
    @RequestWrapper(localName = "SubmitTask1ToN", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTask1ToN")
    @ResponseWrapper(localName = "SubmitTask1ToNResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTask1ToNResponse")
    public void submitTask1ToN(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "strCondition", targetNamespace = "http://tempuri.org/")
            java.lang.String strCondition,
            @WebParam(name = "nTimeOutBySec", targetNamespace = "http://tempuri.org/")
            long nTimeOutBySec,
            @WebParam(name = "lstMatchRet", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchRet> lstMatchRet,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<Long> nTaskID,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "SubmitTask1ToNResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> submitTask1ToNResult
    );

    // Takes the same inputs as submitTask1ToN except nTimeOutBySec, and returns no match list:
    // only nTaskID, the error text and the Boolean flag. Matches for the returned task number have
    // to be fetched with a separate call such as get1ToNResult or get1ToNResultWithPerson. Those
    // take the number as a primitive long, so passing the Holder<Long> value straight in throws
    // NullPointerException on unboxing if the value is null.
    @WebMethod(operationName = "AsynSubmitTask1ToN", action = "http://tempuri.org/AsynSubmitTask1ToN")
    @RequestWrapper(localName = "AsynSubmitTask1ToN", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.AsynSubmitTask1ToN")
    @ResponseWrapper(localName = "AsynSubmitTask1ToNResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.AsynSubmitTask1ToNResponse")
    public void asynSubmitTask1ToN(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "strCondition", targetNamespace = "http://tempuri.org/")
            java.lang.String strCondition,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<Long> nTaskID,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "AsynSubmitTask1ToNResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> asynSubmitTask1ToNResult
    );

    // Looks up a task by the long nTaskID and fills lstRet1ToN with ArrayOfMatchRet, the same type
    // that submitTask1ToN and submitTaskPicVSPerson return in lstMatchRet. One reader for that
    // type can therefore handle results returned directly by a submit call and results fetched
    // later by task number.
    @WebMethod(operationName = "Get1ToNResult", action = "http://tempuri.org/Get1ToNResult")
    @RequestWrapper(localName = "Get1ToNResult", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResult")
    @ResponseWrapper(localName = "Get1ToNResultResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResultResponse")
    public void get1ToNResult(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/")
            long nTaskID,
            @WebParam(name = "lstRet1ToN", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchRet> lstRet1ToN,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "Get1ToNResultResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> get1ToNResultResult
    );

    // Returns library entries in lstLibraryInfo for the session, with no other input. The
    // library-scoped operations in this interface name a library with two different Java types: an
    // int libId in get1ToNResultWithPersonMultLib and a String strLibraryID in
    // submitTaskPicVSPerson.
    @WebMethod(operationName = "DownloadLibraryInfo", action = "http://tempuri.org/DownloadLibraryInfo")
    @RequestWrapper(localName = "DownloadLibraryInfo", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadLibraryInfo")
    @ResponseWrapper(localName = "DownloadLibraryInfoResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.DownloadLibraryInfoResponse")
    public void downloadLibraryInfo(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "lstLibraryInfo", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfLibraryInfo> lstLibraryInfo,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "DownloadLibraryInfoResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> downloadLibraryInfoResult
    );

    // Has the same parameter list and holders as asynSubmitTask1ToN; only the operation name,
    // SOAPAction and wrapper classes differ, so a wrong choice between the two compiles and
    // serialises without complaint. No library id appears among its parameters, and the formats of
    // strOperateInfoXml and strCondition are not constrained by their String type.
    @WebMethod(operationName = "AsynSubmitTask1ToNMultLib", action = "http://tempuri.org/AsynSubmitTask1ToNMultLib")
    @RequestWrapper(localName = "AsynSubmitTask1ToNMultLib", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.AsynSubmitTask1ToNMultLib")
    @ResponseWrapper(localName = "AsynSubmitTask1ToNMultLibResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.AsynSubmitTask1ToNMultLibResponse")
    public void asynSubmitTask1ToNMultLib(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "strCondition", targetNamespace = "http://tempuri.org/")
            java.lang.String strCondition,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<Long> nTaskID,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "AsynSubmitTask1ToNMultLibResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> asynSubmitTask1ToNMultLibResult
    );

    // The only operation without holders, so it reports neither a success flag nor an error
    // message. With a void return, a failure on the service side can reach the caller only as a
    // SOAP fault, which JAX-WS raises as a runtime exception, or not at all.
    @WebMethod(operationName = "Logoff", action = "http://tempuri.org/Logoff")
    @RequestWrapper(localName = "Logoff", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Logoff")
    @ResponseWrapper(localName = "LogoffResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.LogoffResponse")
    public void logoff(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID
    );

    // Like get1ToNResultWithPerson, but it takes an int libId in place of the lstTemplateID list.
    // lstResult1ToN has the same ArrayOfMatchResultWithPerson type as in submitTask1ToNMultLib, so
    // results returned directly by that call and results fetched here can go through one reader.
    @WebMethod(operationName = "Get1ToNResultWithPersonMultLib", action = "http://tempuri.org/Get1ToNResultWithPersonMultLib")
    @RequestWrapper(localName = "Get1ToNResultWithPersonMultLib", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResultWithPersonMultLib")
    @ResponseWrapper(localName = "Get1ToNResultWithPersonMultLibResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Get1ToNResultWithPersonMultLibResponse")
    public void get1ToNResultWithPersonMultLib(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/")
            long nTaskID,
            @WebParam(name = "libId", targetNamespace = "http://tempuri.org/")
            int libId,
            @WebParam(name = "lstResult1ToN", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchResultWithPerson> lstResult1ToN,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "Get1ToNResultWithPersonMultLibResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> get1ToNResultWithPersonMultLibResult
    );

    // Sends one picture byPicA and a list byPicBList whose items are base64 binary, and returns
    // floats in fSimiList; no task number is involved. The request grows with every picture in the
    // list: for example, three 100 KB pictures add roughly 400 KB of base64 text on top of byPicA.
    @WebMethod(operationName = "SubmitTaskPicVSMulPic", action = "http://tempuri.org/SubmitTaskPicVSMulPic")
    @RequestWrapper(localName = "SubmitTaskPicVSMulPic", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSMulPic")
    @ResponseWrapper(localName = "SubmitTaskPicVSMulPicResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSMulPicResponse")
    public void submitTaskPicVSMulPic(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "byPicBList", targetNamespace = "http://tempuri.org/")
            ArrayOfBase64Binary byPicBList,
            @WebParam(name = "fSimiList", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfFloat> fSimiList,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "SubmitTaskPicVSMulPicResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> submitTaskPicVSMulPicResult
    );

    // The one-to-one counterpart of submitTaskPicVSMulPic: two raw byte arrays in, and a single
    // value out in fSimi. Holder<Float> holds a boxed Float, so reading it into a primitive float
    // throws NullPointerException whenever the value is null, for instance when the caller seeded
    // it with null and reads it without checking the Boolean flag first.
    @WebMethod(operationName = "SubmitTaskPicVSPic", action = "http://tempuri.org/SubmitTaskPicVSPic")
    @RequestWrapper(localName = "SubmitTaskPicVSPic", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSPic")
    @ResponseWrapper(localName = "SubmitTaskPicVSPicResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSPicResponse")
    public void submitTaskPicVSPic(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "byPicB", targetNamespace = "http://tempuri.org/")
            byte[] byPicB,
            @WebParam(name = "fSimi", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<Float> fSimi,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "SubmitTaskPicVSPicResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> submitTaskPicVSPicResult
    );

    // Takes a licence XML string and no session string. strSessionID is INOUT, so whatever the
    // caller leaves in that holder is sent and then overwritten with the value in the response.
    // The result is a String, the same Java type that every other operation here takes as its
    // strSessionID input.
    @WebMethod(operationName = "Logon", action = "http://tempuri.org/Logon")
    @RequestWrapper(localName = "Logon", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.Logon")
    @ResponseWrapper(localName = "LogonResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.LogonResponse")
    public void logon(
            @WebParam(name = "strLicenceXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strLicenceXml,
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strSessionID,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "LogonResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> logonResult
    );

    // Takes the same inputs as submitTask1ToN, including nTimeOutBySec. Its results come back as
    // ArrayOfMatchResultWithPerson in lstResult1ToN rather than as ArrayOfMatchRet in lstMatchRet.
    // It also returns nTaskID through a Holder<Long>, and get1ToNResultWithPersonMultLib accepts
    // that value as its long task number.
    @WebMethod(operationName = "SubmitTask1ToNMultLib", action = "http://tempuri.org/SubmitTask1ToNMultLib")
    @RequestWrapper(localName = "SubmitTask1ToNMultLib", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTask1ToNMultLib")
    @ResponseWrapper(localName = "SubmitTask1ToNMultLibResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTask1ToNMultLibResponse")
    public void submitTask1ToNMultLib(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "strCondition", targetNamespace = "http://tempuri.org/")
            java.lang.String strCondition,
            @WebParam(name = "nTimeOutBySec", targetNamespace = "http://tempuri.org/")
            long nTimeOutBySec,
            @WebParam(name = "lstResult1ToN", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchResultWithPerson> lstResult1ToN,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<Long> nTaskID,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "SubmitTask1ToNMultLibResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> submitTask1ToNMultLibResult
    );

    // Takes a task number and an nInfoType long and returns the information as one XML string in
    // strTaskInfoXml rather than as a typed list, so the caller must parse it. The parameter types
    // here fix neither the allowed nInfoType values nor the layout of that XML.
    @WebMethod(operationName = "GetTaskInfo", action = "http://tempuri.org/GetTaskInfo")
    @RequestWrapper(localName = "GetTaskInfo", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.GetTaskInfo")
    @ResponseWrapper(localName = "GetTaskInfoResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.GetTaskInfoResponse")
    public void getTaskInfo(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "nTaskID", targetNamespace = "http://tempuri.org/")
            long nTaskID,
            @WebParam(name = "nInfoType", targetNamespace = "http://tempuri.org/")
            long nInfoType,
            @WebParam(name = "strTaskInfoXml", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strTaskInfoXml,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "GetTaskInfoResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> getTaskInfoResult
    );

    // Sends byPicA together with two strings, strLibraryID and strPersonID, and returns matches in
    // lstMatchRet, the same type used by get1ToNResult and submitTask1ToN. Unlike the 1:N submits,
    // it returns no task number and takes neither a timeout nor a condition string.
    @WebMethod(operationName = "SubmitTaskPicVSPerson", action = "http://tempuri.org/SubmitTaskPicVSPerson")
    @RequestWrapper(localName = "SubmitTaskPicVSPerson", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSPerson")
    @ResponseWrapper(localName = "SubmitTaskPicVSPersonResponse", targetNamespace = "http://tempuri.org/", className = "com.ralvalor.drs.wsclient.hn.SubmitTaskPicVSPersonResponse")
    public void submitTaskPicVSPerson(
            @WebParam(name = "strSessionID", targetNamespace = "http://tempuri.org/")
            java.lang.String strSessionID,
            @WebParam(name = "strOperateInfoXml", targetNamespace = "http://tempuri.org/")
            java.lang.String strOperateInfoXml,
            @WebParam(name = "byPicA", targetNamespace = "http://tempuri.org/")
            byte[] byPicA,
            @WebParam(name = "strLibraryID", targetNamespace = "http://tempuri.org/")
            java.lang.String strLibraryID,
            @WebParam(name = "strPersonID", targetNamespace = "http://tempuri.org/")
            java.lang.String strPersonID,
            @WebParam(name = "lstMatchRet", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<ArrayOfMatchRet> lstMatchRet,
            @WebParam(name = "strErrMsg", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.INOUT)
            Holder<java.lang.String> strErrMsg,
            @WebParam(name = "SubmitTaskPicVSPersonResult", targetNamespace = "http://tempuri.org/", mode = WebParam.Mode.OUT)
            Holder<Boolean> submitTaskPicVSPersonResult
    );
}
