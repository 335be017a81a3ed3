package keys;

/**
 * Key of MainViewModel in the view model map: its fully qualified class name.
 */
public final class MainViewModel_HiltModules_1 {
    private MainViewModel_HiltModules_1() {
    }

    public static String keyMainViewModel() {
        return "com.dorsavik.vpn.viewmodel.MainViewModel";
    }
}
