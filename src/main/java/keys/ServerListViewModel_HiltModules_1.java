package keys;

/**
 * Key of ServerListViewModel in the view model map: its fully qualified class name.
 */
public final class ServerListViewModel_HiltModules_1 {
    private ServerListViewModel_HiltModules_1() {
    }

    public static String keyServerListViewModel() {
        return "com.dorsavik.vpn.viewmodel.ServerListViewModel";
    }
}
