/*
 * Stand-in for the outside services behind the workflow's vendor adapters: starts the Dragon RBSP
 * task bus / node (type 2), the traffic 6-in-1 web service (type 3), the Dragon HTTP+JSON
 * service (type 7) and the normative SOAP resource server (type 5) on 127.0.0.1 at fixed ports. Used by the tests (start() once per JVM) and by
 * hand (main).
 */
package standin;

import java.io.IOException;

public final class AdapterStandIns {

    /** Dragon PCI bus and RBSP node: outside data source url "127.0.0.1:18471" */
    public static final int DRAGON_RBSP_PORT = 18471;
    /** traffic 6-in-1: http://127.0.0.1:18472/trffweb/services/TmriOutAccess (or TmriOutNewAccess) */
    public static final int TRAFFIC_PORT = 18472;
    /** Dragon HTTP+JSON: http://127.0.0.1:18473/dragon/resource */
    public static final int DRAGON_JSON_PORT = 18473;
    /** normative API over SOAP (resType 2): http://127.0.0.1:18474/normative/execute */
    public static final int NORMATIVE_SOAP_PORT = 18474;

    private static DragonRbspServer dragon;
    private static TrafficSixInOneServer traffic;

    private AdapterStandIns() {
    }

    /** Starts the four servers on the first call. */
    public static synchronized void start() throws IOException {
        if (dragon == null) {
            DragonRbspServer d = new DragonRbspServer(StandIns.dataFile("dragon-rbsp.json"));
            TrafficSixInOneServer t = new TrafficSixInOneServer(StandIns.dataFile("traffic-6in1.json"));
            d.start(DRAGON_RBSP_PORT);
            t.start(TRAFFIC_PORT);
            new DragonHttpJsonServer(StandIns.dataFile("dragon-httpjson.json")).start(DRAGON_JSON_PORT);
            new NormativeSoapServer().start(NORMATIVE_SOAP_PORT);
            dragon = d;
            traffic = t;
        }
    }

    /** The traffic server, to read back what was written to it. */
    public static synchronized TrafficSixInOneServer traffic() throws IOException {
        start();
        return traffic;
    }

    /** The Dragon RBSP server, to see which way (bus or node) it was reached. */
    public static synchronized DragonRbspServer dragon() throws IOException {
        start();
        return dragon;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Dragon RBSP bus/node at 127.0.0.1:" + DRAGON_RBSP_PORT + " (/pci/*, /node)");
        System.out.println("traffic 6-in-1 at http://127.0.0.1:" + TRAFFIC_PORT
                + "/trffweb/services/TmriOutAccess and .../TmriOutNewAccess");
        System.out.println("Dragon HTTP+JSON at http://127.0.0.1:" + DRAGON_JSON_PORT + "/dragon/resource");
        System.out.println("normative SOAP resource server at http://127.0.0.1:" + NORMATIVE_SOAP_PORT + "/normative/execute");
        Thread.currentThread().join();
    }
}
