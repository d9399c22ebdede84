/*
 * Each process call builds its own connected UDP socket from the data source address via
 * initSocket, then decodes and sends the payload. On success the return result is "0||ok"; any
 * failure becomes a ServiceException. The finally block closes the socket either way, so the
 * client field only holds a socket during one call.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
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
import java.util.ArrayList;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards one payload over UDP. The first column of the first row of the first idup table is
 * Base64-decoded and sent as one datagram to the data source address.
 */
public class GPS implements WorkFlow {
    private final Logger log = LoggerFactory.getLogger(GPS.class);
    private String err = "";
    private DatagramSocket client = null;

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入GPS.process方法..");
        OutsideTable ot = sheet.getCurrOutTable();
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
                ot.getOutdsId());
        // Runs before the try, so an unreachable host or socket error throws before any decoding
        // and the finally block does not run.
        initSocket(ods);
        ArrayList<Table> tableList = sheet.getIdup().getTables();
        byte[] sendBuf;
        try {
            // The MIME decoder skips line breaks and other non-alphabet characters. A missing
            // table, row or column, bad Base64, or a send error all land in the catch below.
            sendBuf = Base64.getMimeDecoder().decode(tableList.get(0)
                    .getRows().get(0).getColumns().get(0).getValue());
            DatagramPacket sendpacket = new DatagramPacket(sendBuf,
                    sendBuf.length);
            client.send(sendpacket);
            // Set only after send returns without an exception.
            sheet.setReturnResult("0||ok");
        } catch (Exception e) {
            err = e.getMessage();
            log.error("发送数据出现错误:" + err);
            throw new ServiceException(err);
        } finally {
            if (client != null && !client.isClosed()) {
                log.debug("准备关闭资源..");
                client.close();
            }
        }
    }

    private void initSocket(OutsideDataSource ods) throws ServiceException {
        String url = ods.getUrl();
        // Expects "host:port". Example: "host:9000" gives host and port 9000.
        String[] addrs = url.split(":");
        // With no ":" in the url, addrs[1] is out of range; a non-numeric port fails in parseInt.
        // Neither is caught below, so they leave as unchecked exceptions, not ServiceException.
        try {
            client = new DatagramSocket();
            // Connecting fixes the peer, so the packet built in process carries no address of its
            // own.
            if (!client.isConnected()) {
                InetAddress address = InetAddress.getByName(addrs[0]);
                client.connect(address, Integer.parseInt(addrs[1]));
            }
        } catch (SocketException e) {
            err = "创建socket出错:" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        } catch (UnknownHostException e) {
            err = "找不到主机:" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }

}
