/*
 * Stand-in for the traffic-management (TMRI) JAX-RPC client library (jg.trffweb.services.*),
 * written from its callers in this project; it talks to the stand-in server in stubs/.
 */
package jg.trffweb.services.tyb391;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The new (3.9.1) TMRI outside-access interface: like the old one, plus the identity of the user
 * on whose behalf the call is made (ID number yhbz, unit name dwmc, unit code dwjgdm, name yhxm)
 * and the calling terminal (zdbs, an IP address). Both return the reply document as text.
 */
public interface TmriJaxRpcOutNewAccess extends Remote {

    String queryObjectOut(String xtlb, String jkxlh, String jkid, String yhbz, String dwmc, String dwjgdm,
            String yhxm, String zdbs, String UTF8XmlDoc) throws RemoteException;

    String writeObjectOut(String xtlb, String jkxlh, String jkid, String yhbz, String dwmc, String dwjgdm,
            String yhxm, String zdbs, String UTF8XmlDoc) throws RemoteException;
}
