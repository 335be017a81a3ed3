// Stand-in for libv2ray's callback interface that the VPN service implements (see Libv2ray).
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long onEmitStatus(long code, String status);

    long prepare();

    boolean protect(long fd);

    long setup(String parameters);

    long shutdown();
}
