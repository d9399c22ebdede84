package com.ralvalor.drs.wsclient.hn;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ralvalor.drs.wsclient.hn package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    /**
     * Create a new SubmitTask1ToN object.
     *
     * @return SubmitTask1ToN
     */
    public SubmitTask1ToN createSubmitTask1ToN() {
        // Each create method returns a fresh, empty instance: primitive fields are 0 and reference
        // fields are null. JAXB finds the package's bound classes through these methods' return
        // types, so removing one can leave that class unknown to a context built from this
        // factory.
        return new SubmitTask1ToN();
    }

    /**
     * Create a new ArrayOfMatchRet object.
     *
     * @return ArrayOfMatchRet
     */
    public ArrayOfMatchRet createArrayOfMatchRet() {
        // Returns a new instance on every call; nothing is cached or shared between callers.
        return new ArrayOfMatchRet();
    }

    /**
     * Create a new DownloadDictRegion object.
     *
     * @return DownloadDictRegion
     */
    public DownloadDictRegion createDownloadDictRegion() {
        return new DownloadDictRegion();
    }

    /**
     * Create a new ArrayOfDictItem object.
     *
     * @return ArrayOfDictItem
     */
    public ArrayOfDictItem createArrayOfDictItem() {
        return new ArrayOfDictItem();
    }

    /**
     * Create a new GetTaskInfo object.
     *
     * @return GetTaskInfo
     */
    public GetTaskInfo createGetTaskInfo() {
        return new GetTaskInfo();
    }

    /**
     * Create a new GetTaskInfoResponse object.
     *
     * @return GetTaskInfoResponse
     */
    public GetTaskInfoResponse createGetTaskInfoResponse() {
        return new GetTaskInfoResponse();
    }

    /**
     * Create a new SubmitTaskPicVSPerson object.
     *
     * @return SubmitTaskPicVSPerson
     */
    public SubmitTaskPicVSPerson createSubmitTaskPicVSPerson() {
        return new SubmitTaskPicVSPerson();
    }

    /**
     * Create a new SubmitTaskPicVSMulPicResponse object.
     *
     * @return SubmitTaskPicVSMulPicResponse
     */
    public SubmitTaskPicVSMulPicResponse createSubmitTaskPicVSMulPicResponse() {
        return new SubmitTaskPicVSMulPicResponse();
    }

    /**
     * Create a new ArrayOfFloat object.
     *
     * @return ArrayOfFloat
     */
    public ArrayOfFloat createArrayOfFloat() {
        return new ArrayOfFloat();
    }

    /**
     * Create a new SubmitTask1ToNResponse object.
     *
     * @return SubmitTask1ToNResponse
     */
    public SubmitTask1ToNResponse createSubmitTask1ToNResponse() {
        return new SubmitTask1ToNResponse();
    }

    /**
     * Create a new LogonResponse object.
     *
     * @return LogonResponse
     */
    public LogonResponse createLogonResponse() {
        return new LogonResponse();
    }

    /**
     * Create a new Get1ToNResultWithPersonMultLib object.
     *
     * @return Get1ToNResultWithPersonMultLib
     */
    public Get1ToNResultWithPersonMultLib createGet1ToNResultWithPersonMultLib() {
        return new Get1ToNResultWithPersonMultLib();
    }

    /**
     * Create a new ArrayOfMatchResultWithPerson object.
     *
     * @return ArrayOfMatchResultWithPerson
     */
    public ArrayOfMatchResultWithPerson createArrayOfMatchResultWithPerson() {
        return new ArrayOfMatchResultWithPerson();
    }

    /**
     * Create a new AsynSubmitTask1ToNResponse object.
     *
     * @return AsynSubmitTask1ToNResponse
     */
    public AsynSubmitTask1ToNResponse createAsynSubmitTask1ToNResponse() {
        return new AsynSubmitTask1ToNResponse();
    }

    /**
     * Create a new SubmitTask1ToNMultLibResponse object.
     *
     * @return SubmitTask1ToNMultLibResponse
     */
    public SubmitTask1ToNMultLibResponse createSubmitTask1ToNMultLibResponse() {
        return new SubmitTask1ToNMultLibResponse();
    }

    /**
     * Create a new SubmitTaskPicVSPicResponse object.
     *
     * @return SubmitTaskPicVSPicResponse
     */
    public SubmitTaskPicVSPicResponse createSubmitTaskPicVSPicResponse() {
        return new SubmitTaskPicVSPicResponse();
    }

    /**
     * Create a new DownloadDictGender object.
     *
     * @return DownloadDictGender
     */
    public DownloadDictGender createDownloadDictGender() {
        return new DownloadDictGender();
    }

    /**
     * Create a new Get1ToNResultWithPerson object.
     *
     * @return Get1ToNResultWithPerson
     */
    public Get1ToNResultWithPerson createGet1ToNResultWithPerson() {
        return new Get1ToNResultWithPerson();
    }

    /**
     * Create a new ArrayOfUnsignedInt object.
     *
     * @return ArrayOfUnsignedInt
     */
    public ArrayOfUnsignedInt createArrayOfUnsignedInt() {
        return new ArrayOfUnsignedInt();
    }

    /**
     * Create a new Logon object.
     *
     * @return Logon
     */
    public Logon createLogon() {
        return new Logon();
    }

    /**
     * Create a new SubmitTaskPicVSMulPic object.
     *
     * @return SubmitTaskPicVSMulPic
     */
    public SubmitTaskPicVSMulPic createSubmitTaskPicVSMulPic() {
        return new SubmitTaskPicVSMulPic();
    }

    /**
     * Create a new ArrayOfBase64Binary object.
     *
     * @return ArrayOfBase64Binary
     */
    public ArrayOfBase64Binary createArrayOfBase64Binary() {
        return new ArrayOfBase64Binary();
    }

    /**
     * Create a new SubmitTaskPicVSPersonResponse object.
     *
     * @return SubmitTaskPicVSPersonResponse
     */
    public SubmitTaskPicVSPersonResponse createSubmitTaskPicVSPersonResponse() {
        return new SubmitTaskPicVSPersonResponse();
    }

    /**
     * Create a new AsynSubmitTask1ToNMultLib object.
     *
     * @return AsynSubmitTask1ToNMultLib
     */
    public AsynSubmitTask1ToNMultLib createAsynSubmitTask1ToNMultLib() {
        return new AsynSubmitTask1ToNMultLib();
    }

    /**
     * Create a new SubmitTask1ToNMultLib object.
     *
     * @return SubmitTask1ToNMultLib
     */
    public SubmitTask1ToNMultLib createSubmitTask1ToNMultLib() {
        return new SubmitTask1ToNMultLib();
    }

    /**
     * Create a new SubmitTaskPicVSPic object.
     *
     * @return SubmitTaskPicVSPic
     */
    public SubmitTaskPicVSPic createSubmitTaskPicVSPic() {
        return new SubmitTaskPicVSPic();
    }

    /**
     * Create a new DownloadLibraryInfoResponse object.
     *
     * @return DownloadLibraryInfoResponse
     */
    public DownloadLibraryInfoResponse createDownloadLibraryInfoResponse() {
        return new DownloadLibraryInfoResponse();
    }

    /**
     * Create a new ArrayOfLibraryInfo object.
     *
     * @return ArrayOfLibraryInfo
     */
    public ArrayOfLibraryInfo createArrayOfLibraryInfo() {
        return new ArrayOfLibraryInfo();
    }

    /**
     * Create a new Logoff object.
     *
     * @return Logoff
     */
    public Logoff createLogoff() {
        return new Logoff();
    }

    /**
     * Create a new LogoffResponse object.
     *
     * @return LogoffResponse
     */
    public LogoffResponse createLogoffResponse() {
        return new LogoffResponse();
    }

    /**
     * Create a new AsynSubmitTask1ToN object.
     *
     * @return AsynSubmitTask1ToN
     */
    public AsynSubmitTask1ToN createAsynSubmitTask1ToN() {
        return new AsynSubmitTask1ToN();
    }

    /**
     * Create a new Get1ToNResultWithPersonMultLibResponse object.
     *
     * @return Get1ToNResultWithPersonMultLibResponse
     */
    public Get1ToNResultWithPersonMultLibResponse createGet1ToNResultWithPersonMultLibResponse() {
        return new Get1ToNResultWithPersonMultLibResponse();
    }

    /**
     * Create a new AsynSubmitTask1ToNMultLibResponse object.
     *
     * @return AsynSubmitTask1ToNMultLibResponse
     */
    public AsynSubmitTask1ToNMultLibResponse createAsynSubmitTask1ToNMultLibResponse() {
        return new AsynSubmitTask1ToNMultLibResponse();
    }

    /**
     * Create a new DownloadDictGenderResponse object.
     *
     * @return DownloadDictGenderResponse
     */
    public DownloadDictGenderResponse createDownloadDictGenderResponse() {
        return new DownloadDictGenderResponse();
    }

    /**
     * Create a new Get1ToNResultWithPersonResponse object.
     *
     * @return Get1ToNResultWithPersonResponse
     */
    public Get1ToNResultWithPersonResponse createGet1ToNResultWithPersonResponse() {
        return new Get1ToNResultWithPersonResponse();
    }

    /**
     * Create a new DownloadDictRegionResponse object.
     *
     * @return DownloadDictRegionResponse
     */
    public DownloadDictRegionResponse createDownloadDictRegionResponse() {
        return new DownloadDictRegionResponse();
    }

    /**
     * Create a new Get1ToNResultResponse object.
     *
     * @return Get1ToNResultResponse
     */
    public Get1ToNResultResponse createGet1ToNResultResponse() {
        return new Get1ToNResultResponse();
    }

    /**
     * Create a new DownloadLibraryInfo object.
     *
     * @return DownloadLibraryInfo
     */
    public DownloadLibraryInfo createDownloadLibraryInfo() {
        return new DownloadLibraryInfo();
    }

    /**
     * Create a new Get1ToNResult object.
     *
     * @return Get1ToNResult
     */
    public Get1ToNResult createGet1ToNResult() {
        return new Get1ToNResult();
    }

    /**
     * Create a new DictItem object.
     *
     * @return DictItem
     */
    public DictItem createDictItem() {
        return new DictItem();
    }

    /**
     * Create a new LibraryInfo object.
     *
     * @return LibraryInfo
     */
    public LibraryInfo createLibraryInfo() {
        return new LibraryInfo();
    }

    /**
     * Create a new MatchResultWithPerson object.
     *
     * @return MatchResultWithPerson
     */
    public MatchResultWithPerson createMatchResultWithPerson() {
        // nTaskID, nTemplateID and fSimi start at 0, and all optional fields start null, so an
        // unfilled result writes only the three required elements.
        return new MatchResultWithPerson();
    }

    /**
     * Create a new MatchRet object.
     *
     * @return MatchRet
     */
    public MatchRet createMatchRet() {
        // Both fields are required by the schema and start at 0, so a new MatchRet writes
        // nTemplateID 0 and fSimi 0.0 until it is set.
        return new MatchRet();
    }
}
