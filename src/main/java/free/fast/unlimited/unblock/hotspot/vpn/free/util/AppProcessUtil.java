/*
 * Decides whether a given package counts as active on the device. isAppActive chooses a strategy
 * by API level. On API 26 and 27 it only checks that the package is installed and lacks the system
 * flag. On other levels it resolves the package's uid, looks for it among running processes and
 * services, and then tries three ProcessChecker probes. The helpers share no state, and each call
 * queries ActivityManager or PackageManager again.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;
import free.fast.unlimited.unblock.hotspot.vpn.free.processes.ProcessChecker;

/**
 * 判断是否有机型的进程
 */
public class AppProcessUtil {
    /**
     * 从运行的包中进行查找（只检查第一个进程）
     */
    private static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // A null or empty list yields false; otherwise the name comparison is exact and
        // case-sensitive, with the package name from isAppRunning used as the process name.
        if (processInfos != null && processInfos.size() > 0) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfos.iterator();
            if (iterator.hasNext() && iterator.next().processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取对应包的Uid
     */
    private static int getPackageUid(Context context, String pkgName) {
        try {
            // Flags 0 requests no extra metadata; an unknown package throws NameNotFoundException,
            // which the empty catch turns into the -1 result below.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (applicationInfo != null) {
                Timber.d("手机程序", "getPackageUid: " + applicationInfo.uid);
                return applicationInfo.uid;
            }
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * 是否有uid在运行
     */
    private static boolean isServiceRunningForUid(Context context, int uid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are returned, so one beyond that count is not considered;
        // matching on uid accepts any service that runs under the package's uid.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(200);
        if (runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (uid == serviceInfo.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 包是否在运行
     */
    private static boolean isAppRunning(Context context, String packageName) {
        int packgeUid = getPackageUid(context, packageName);
        // A failed lookup returns -1 and stops here; a uid of 0 is also rejected by the <= 0 test.
        if (packgeUid <= 0) {
            return false;
        }
        // Short-circuits, so the service scan runs only when the process-name check returns false.
        return isProcessRunning(context, packageName) || isServiceRunningForUid(context, packgeUid);
    }

    public static boolean isNonSystemAppInstalled(Context context, String targetPackageName) {
        PackageManager pm = context.getPackageManager();
        // Walks every installed application instead of looking up one package, so the result is
        // false both when the package is absent and when it carries FLAG_SYSTEM.
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : installedApplications) {
            if (!isSystemApp(info) && info.packageName.equals(targetPackageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isAppActive(Context context, String packageName) {
        // The range is API 26 inclusive to 28 exclusive, which is Android 8.0 and 8.1; only
        // installation is checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return isNonSystemAppInstalled(context, packageName);
        } else {
            // The checks are ORed from left to right, so each ProcessChecker call runs only while
            // every earlier check has returned false.
            return isAppRunning(context, packageName) || ProcessChecker.isRunning(packageName) || ProcessChecker.isRunningForContext(context, packageName) || ProcessChecker.isRunningFallback(packageName);
        }
    }
}
