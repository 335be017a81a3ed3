// Stand-in for libv2ray's V2RayPoint, one core instance (see Libv2ray). runLoop checks the config
// and holds the running state, calling the service back as the core does (prepare, setup, status
// "Running"); stopLoop clears it (shutdown, status "Closed").
package libv2ray;

public class V2RayPoint {
    private final V2RayVPNServiceSupportsSet supportSet;
    private String configureFileContent = "";
    private String domainName = "";
    private volatile boolean running;

    V2RayPoint(V2RayVPNServiceSupportsSet supportSet, boolean adns) {
        this.supportSet = supportSet;
    }

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public void setConfigureFileContent(String content) {
        this.configureFileContent = content;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean getIsRunning() {
        return running;
    }

    /** Starts the core with the configured content; throws when that content is not a usable config. */
    public synchronized void runLoop(boolean preferIPv6) throws Exception {
        if (running) return;
        Libv2ray.firstOutbound(configureFileContent);
        running = true;
        if (supportSet != null) {
            supportSet.prepare();
            supportSet.setup("");
            supportSet.onEmitStatus(0, "Running");
        }
    }

    public synchronized void stopLoop() throws Exception {
        if (!running) return;
        running = false;
        if (supportSet != null) {
            supportSet.shutdown();
            supportSet.onEmitStatus(0, "Closed");
        }
    }

    /** Delay of the running config's first outbound, as Libv2ray.measureOutboundDelay. */
    public long measureDelay(String url) throws Exception {
        if (!running) throw new Exception("core is not running");
        return Libv2ray.measureOutboundDelay(configureFileContent, url);
    }
}
