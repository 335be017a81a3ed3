package keys;

/**
 * Key of AfterVpnConnectViewModel in the view model map: its fully qualified class name.
 */
public final class AfterVpnConnectViewModel_HiltModules_1 {
    private AfterVpnConnectViewModel_HiltModules_1() {
    }

    public static String keyAfterVpnConnectViewModel() {
        return "com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel";
    }
}
