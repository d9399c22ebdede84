/*
 * Stand-in for the traffic-management (TMRI) JAX-RPC client library (jg.trffweb.services.*),
 * written from its callers in this project; it talks to the stand-in server in stubs/.
 */
package jg.trffweb.services.tyb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The old TMRI outside-access interface: query and write by system category (xtlb), interface
 * serial number (jkxlh), interface id (jkid) and an XML document. Both return the service's reply
 * document (URL-encoded XML) as text.
 */
public interface TmriJaxRpcOutAccess extends Remote {

    String queryObjectOut(String xtlb, String jkxlh, String jkid, String UTF8XmlDoc) throws RemoteException;

    String writeObjectOut(String xtlb, String jkxlh, String jkid, String UTF8XmlDoc) throws RemoteException;
}
