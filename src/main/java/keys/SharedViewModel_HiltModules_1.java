package keys;

/**
 * Key of SharedViewModel in the view model map: its fully qualified class name.
 */
public final class SharedViewModel_HiltModules_1 {
    private SharedViewModel_HiltModules_1() {
    }

    public static String keySharedViewModel() {
        return "com.dorsavik.vpn.viewmodel.SharedViewModel";
    }
}
