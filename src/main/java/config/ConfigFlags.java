package config;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.TimeLockSaveRestoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags shared across screens and services while the process lives.
 */
public class ConfigFlags {
    /**
     * The daily lock windows ("定时锁机"), as last loaded from the file by LockTimeHelper.
     */
    public static List<TimeLockSaveRestoreUtil.TimeLock> timeLockList = new ArrayList<>();

    /**
     * Set while at least one daily lock window exists: the accessibility service then locks the
     * phone inside a window.
     */
    public static boolean autoLock;
}
