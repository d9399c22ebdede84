/*
 * Holds the JSON request body for the HTTP JSON form of the service call, serialized by fastjson
 * under the key names given in each @JSONField. The top level carries the sender, the target and a
 * message number, plus a RequestParam. RequestParam nests a where condition, a list of
 * ResourceInfosDTO and an OtherConditionDTO of paging, async and sorting options. ResourceInfosDTO
 * is the same type the response uses. Every scalar is a String, so numeric options such as the
 * maximum return count are sent as text.
 */
package com.ralvalor.drs.workflow.business.dragon.bean.httpjson;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 巨龙Http json方式
 *
 */
public class DragonHttpJsonReqBody {

    /**
     * 'From':'请求方标识'
     */
    @JSONField(name = "From")
    private String From;

    /**
     * 'To':'目标方标识'
     */
    @JSONField(name = "To")
    private String To;

    /**
     * 'MessageSequence':'消息号'
     */
    @JSONField(name = "MessageSequence")
    private String MessageSequence;

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public String getMessageSequence() {
        return MessageSequence;
    }

    public void setMessageSequence(String messageSequence) {
        MessageSequence = messageSequence;
    }

    /**
     * Nothing here creates a default RequestParamDTO, so this stays null until a caller sets one.
     */
    public RequestParamDTO getRequestParam() {
        return RequestParam;
    }

    public void setRequestParam(RequestParamDTO requestParam) {
        RequestParam = requestParam;
    }

    /**
     * RequestParam
     */
    @JSONField(name = "RequestParam")
    private RequestParamDTO RequestParam;

    /**
     * Groups the query itself: the where condition text, the resources it targets and the extra
     * options. None of these fields has a default value.
     */
    public static class RequestParamDTO {

        /**
         * 'Condition':'Where查询语句'
         */
        @JSONField(name = "Condition")
        private String Condition;

        public String getCondition() {
            return Condition;
        }

        public void setCondition(String condition) {
            Condition = condition;
        }

        /**
         * The list is stored as given, not copied, so later changes to it also change the request.
         */
        public List<ResourceInfosDTO> getResourceInfos() {
            return ResourceInfos;
        }

        public void setResourceInfos(List<ResourceInfosDTO> resourceInfos) {
            ResourceInfos = resourceInfos;
        }

        public OtherConditionDTO getOtherCondition() {
            return OtherCondition;
        }

        public void setOtherCondition(OtherConditionDTO otherCondition) {
            OtherCondition = otherCondition;
        }

        /**
         * ResourceInfos
         */
        @JSONField(name = "ResourceInfos")
        private List<ResourceInfosDTO> ResourceInfos;

        /**
         * OtherCondition
         */
        @JSONField(name = "OtherCondition")
        private OtherConditionDTO OtherCondition;

        /**
         * Holds the optional query settings: maximum and per-call return counts, the async flag
         * and identity, the callback number, the coding mode and result sorting. Every value is
         * kept as a String exactly as the caller sets it.
         */
        public static class OtherConditionDTO {

            /**
             * 'MaxReturnNum':'最大返回数量'
             */
            @JSONField(name = "MaxReturnNum")
            private String MaxReturnNum;

            /**
             * 'AsyncIdentity':'异步标识'
             */
            @JSONField(name = "AsyncIdentity")
            private String AsyncIdentity;

            /**
             * 'AsyncOnceReturnNum':'单次返回最大记录数'
             */
            @JSONField(name = "AsyncOnceReturnNum")
            private String AsyncOnceReturnNum;

            /**
             * 'AsyncQuery':'是否异步操作标识'
             */
            @JSONField(name = "AsyncQuery")
            private String AsyncQuery;

            /**
             * 'CallbackID':'回调接口号'
             */
            @JSONField(name = "CallbackID")
            private String CallbackID;

            /**
             * 'CodeMode':'编码模式'
             */
            @JSONField(name = "CodeMode")
            private String CodeMode;

            public String getMaxReturnNum() {
                return MaxReturnNum;
            }

            public void setMaxReturnNum(String maxReturnNum) {
                MaxReturnNum = maxReturnNum;
            }

            public String getAsyncIdentity() {
                return AsyncIdentity;
            }

            public void setAsyncIdentity(String asyncIdentity) {
                AsyncIdentity = asyncIdentity;
            }

            public String getAsyncOnceReturnNum() {
                return AsyncOnceReturnNum;
            }

            public void setAsyncOnceReturnNum(String asyncOnceReturnNum) {
                AsyncOnceReturnNum = asyncOnceReturnNum;
            }

            public String getAsyncQuery() {
                return AsyncQuery;
            }

            public void setAsyncQuery(String asyncQuery) {
                AsyncQuery = asyncQuery;
            }

            public String getCallbackID() {
                return CallbackID;
            }

            public void setCallbackID(String callbackID) {
                CallbackID = callbackID;
            }

            public String getCodeMode() {
                return CodeMode;
            }

            public void setCodeMode(String codeMode) {
                CodeMode = codeMode;
            }

            public String getSortResults() {
                return SortResults;
            }

            public void setSortResults(String sortResults) {
                SortResults = sortResults;
            }

            /**
             * 'SortResults':'结果排序'
             */
            @JSONField(name = "SortResults")
            private String SortResults;
        }
    }
}
