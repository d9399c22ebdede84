/*
 * Holds the JSON reply of the HTTP JSON service form, read by fastjson through the @JSONField key
 * names. Besides the status code, message number and remark, it nests a ResponseParamDTO whose
 * only content is a list of ResourceInfosDTO, the same type the request uses.
 */
package com.ralvalor.drs.workflow.business.dragon.bean.httpjson;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DragonHttpJsonResponse {

	/**
	 * 'MessageStatus':'消息处理状态码'
	 */
	@JSONField(name = "MessageStatus")
	private String MessageStatus;
	
	/**
	 * 'MessageSequence':'消息号'
	 */
	@JSONField(name = "MessageSequence")
	private String MessageSequence;
	
	/**
	 * 'Remark':'接口，虚资源等信息'
	 */
	@JSONField(name = "Remark")
	private String Remark;
	
	/**
	 * ResponseParam
	 */
	@JSONField(name = "ResponseParam")
	private ResponseParamDTO ResponseParam;
	
	public String getMessageStatus() {
		return MessageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		MessageStatus = messageStatus;
	}

	public String getMessageSequence() {
		return MessageSequence;
	}

	public void setMessageSequence(String messageSequence) {
		MessageSequence = messageSequence;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * A reply that lacks a ResponseParam key leaves this null, so callers must check it before
	 * reading resources.
	 */
	public ResponseParamDTO getResponseParam() {
		return ResponseParam;
	}

	public void setResponseParam(ResponseParamDTO responseParam) {
		ResponseParam = responseParam;
	}

	/**
	 * Wrapper whose only content is the list of returned resources. It holds no status or paging
	 * data of its own.
	 */
	public static class ResponseParamDTO {

		/**
		 * ResourceInfos
		 */
		@JSONField(name = "ResourceInfos")
		private List<ResourceInfosDTO> ResourceInfos;
		
		public List<ResourceInfosDTO> getResourceInfos() {
			return ResourceInfos;
		}

		public void setResourceInfos(List<ResourceInfosDTO> resourceInfos) {
			this.ResourceInfos = resourceInfos;
		}

	}
}
