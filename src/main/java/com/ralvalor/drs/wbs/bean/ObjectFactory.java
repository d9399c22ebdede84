package com.ralvalor.drs.wbs.bean;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * 创建 {@link Request }
     * 
     */
    public Request createRequest() {
        return new Request();
    }

    /**
     * 创建 {@link UserInfoType }
     * 
     */
    public UserInfoType createUserInfoType() {
        return new UserInfoType();
    }

    /**
     * 创建 {@link SourceType }
     * 
     */
    public SourceType createSourceType() {
        return new SourceType();
    }

    /**
     * 创建 {@link PageType }
     * 
     */
    public PageType createPageType() {
        return new PageType();
    }

    /**
     * 创建 {@link FieldValuesType }
     * 
     */
    public FieldValuesType createFieldValuesType() {
        return new FieldValuesType();
    }

    /**
     * 创建 {@link OperationsType }
     * 
     */
    public OperationsType createOperationsType() {
        return new OperationsType();
    }

    /**
     * 创建 {@link OperationReqType }
     * 
     */
    public OperationReqType createOperationReqType() {
        return new OperationReqType();
    }

    /**
     * 创建 {@link ReqDataType }
     * 
     */
    public ReqDataType createReqDataType() {
        return new ReqDataType();
    }

    /**
     * 创建 {@link ParamsType }
     * 
     */
    public ParamsType createParamsType() {
        return new ParamsType();
    }

    /**
     * 创建 {@link Response }
     * 
     */
    public Response createResponse() {
        return new Response();
    }

    /**
     * 创建 {@link ErrorType }
     * 
     */
    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * 创建 {@link ResultType }
     * 
     */
    public ResultType createResultType() {
        return new ResultType();
    }

    /**
     * 创建 {@link RespDataType }
     * 
     */
    public RespDataType createRespDataType() {
        return new RespDataType();
    }

    /**
     * 创建 {@link OperationRespType }
     * 
     */
    public OperationRespType createOperationRespType() {
        return new OperationRespType();
    }

}
