package keys;

/**
 * Key of AfterVpnDisconnectViewModel in the view model map: its fully qualified class name.
 */
public final class AfterVpnDisconnectViewModel_HiltModules_1 {
    private AfterVpnDisconnectViewModel_HiltModules_1() {
    }

    public static String keyAfterVpnDisconnectViewModel() {
        return "com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel";
    }
}
