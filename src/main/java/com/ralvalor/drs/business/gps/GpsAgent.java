/*
 * Sends one UDP datagram to the host:port written in the out data source URL. The payload is the
 * MIME Base64-decoded value of the first column of the first row of the first request table. One
 * static socket is shared by all instances and reconnected only when the target changes, and all
 * socket work runs under the class lock. Failures set state 1 on this instance's IDUResult and are
 * thrown as ServiceException.
 */
package com.ralvalor.drs.business.gps;

import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpsAgent implements WorkFlow {
	private static final Logger log = LoggerFactory
			.getLogger(GpsAgent.class);
	
	/**
	 * Shared by every GpsAgent. It is only read or replaced inside the synchronized block in
	 * process.
	 */
	private static DatagramSocket client = null;
	
	IDUResult iduResult = new  IDUResult();
	
	private DatagramSocket getClientInstance(String ip, int port) throws SocketException, UnknownHostException {
		if (client == null) {
			client = new DatagramSocket();
		}
		InetAddress address = InetAddress.getByName(ip);
		// A socket connected to a different address or port is disconnected, so the next step
		// connects it to the new target.
		if (client.isConnected() && (!address.equals(client.getInetAddress()) || port != client.getPort())) {
			client.disconnect();
		}
		if (!client.isConnected()) {
			client.connect(address,port);
		}
		return client;
	}
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("GPS代理发送...");
		String udpAddress=sheet.getIdup().getOutDS().getUrl();
		// A colon is required. In "host:5000", add[0] is the host and add[1] the port. A bad port
		// or missing part fails inside the try and is reported as a send error.
		if(udpAddress!=null&&udpAddress.indexOf(":")>=0){
			String[] add=udpAddress.split(":");
			Base64.Decoder decoder = Base64.getMimeDecoder();
			try{
				synchronized (GpsAgent.class) {
				client =getClientInstance(add[0],Integer.parseInt(add[1]));
				byte[] sendBuf=decoder.decode(sheet.getIdup().getTables().get(0).getRows().get(0).getColumns().get(0).getValue());
				// The packet has no address of its own; it goes to the target the socket is
				// connected to.
				DatagramPacket sendpacket = new DatagramPacket(sendBuf, sendBuf.length);
				client.send(sendpacket);
				}
				
			}
			catch(Exception e){
				log.error("发送UDP错误: "+e.getMessage());
				iduResult.setState(1);
				iduResult.setErrMsg("发送UDP错误: "+e.getMessage());
				throw new ServiceException(iduResult.getErrMsg());
			}
			log.debug("发送结束...");
			iduResult.setState(0);
			
		}else{
			log.debug("UDP地址配置错误...");
			iduResult.setState(1);
			iduResult.setErrMsg("UDP地址配置错误...");
			throw new ServiceException(iduResult.getErrMsg());
		}
	}
	
	
}
