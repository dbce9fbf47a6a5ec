package free.fast.unlimited.unblock.hotspot.vpn.free.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Checks whether a package has a running process, each method in its own way.
 */
public class ProcessChecker {
    /**
     * Reads the command line of every process under /proc.
     */
    public static boolean isRunning(String packageName) {
        // listFiles returns null when /proc cannot be listed, and that counts as not running.
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) return false;
        for (File dir : dirs) {
            // Only entries with numeric names are process ids. Other entries under /proc are
            // skipped.
            if (!dir.getName().matches("\\d+")) continue;
            // A process that exits, or whose cmdline cannot be read, throws here and is skipped.
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, "cmdline")))) {
                String line = reader.readLine();
                // This is a prefix match, so a process named packageName followed by a colon and a
                // suffix also counts.
                if (line != null && line.trim().startsWith(packageName)) return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Asks the activity manager for the running app processes and their packages.
     */
    public static boolean isRunningForContext(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Newer Android may list only this app's own processes here. A null list counts as not
        // running.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches either the process name or any package hosted in that process, exactly.
            if (packageName.equals(info.processName)) return true;
            if (info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (packageName.equals(pkg)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for the package in the output of the ps command.
     */
    public static boolean isRunningFallback(String packageName) {
        try {
            // Any failure, such as ps being missing or not runnable, ends in false.
            Process process = Runtime.getRuntime().exec("ps");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The process name is the last column of a ps line, so a suffix match is used.
                    if (line.endsWith(packageName)) return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
