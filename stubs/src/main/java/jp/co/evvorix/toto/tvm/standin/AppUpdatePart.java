package jp.co.evvorix.toto.tvm.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppFilter;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateResultCode;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.AppInfoParcelable;
import jp.co.evvorix.toto.tvm.api.AppUpdateInfoParcelable;
import jp.co.evvorix.toto.tvm.api.IAppUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IAppUpdateListenerAIDL;

/**
 * Part of the stand-in for the device's manager service: its IAppUpdateAIDL. The installed,
 * updatable and new apps are the ones a test gives it, and the lists answer those whose controller
 * type has a controller bit of the filter (all of them when the filter has none). A known app's icon
 * is a one-colour Bitmap, larger when the large one is asked. Activation, behind updateAppList and
 * downloadAndInstall, always refuses. Calls that change packages or the listener answer -1001 while
 * another client holds the lock.
 */
public class AppUpdatePart extends Part {

    /** The icons' sides in pixels. */
    public static final int SMALL_ICON = 48;
    public static final int LARGE_ICON = 96;

    private final Map<String, AppInfo> installed_ = new LinkedHashMap<String, AppInfo>();
    private final Map<String, AppUpdateInfo> updatable_ = new LinkedHashMap<String, AppUpdateInfo>();
    private final Map<String, AppUpdateInfo> new_ = new LinkedHashMap<String, AppUpdateInfo>();
    private String updateUrl_ = null;
    private int activationError_ = AIDLResult.ERR_ACTIVATION_NOREGIST;
    private final Map<Integer, IAppUpdateListenerAIDL> listeners_ =
            new ConcurrentHashMap<Integer, IAppUpdateListenerAIDL>();

    AppUpdatePart(ManagerServiceStandIn service) {
        super(service);
    }

    public synchronized void addInstalledApp(AppInfo info) {
        installed_.put(info.getPackageName(), info);
    }

    /** An installed app that has an update. */
    public synchronized void addUpdatableApp(AppUpdateInfo info) {
        updatable_.put(info.getPackageName(), info);
    }

    /** An app that is not installed and can be. */
    public synchronized void addNewApp(AppUpdateInfo info) {
        new_.put(info.getPackageName(), info);
    }

    /** The activation error that updateAppList and downloadAndInstall answer: one of -1201..-1209. */
    public synchronized void setActivationError(int code) {
        if (code < AIDLResult.ERR_ACTIVATION_PARSE || code > AIDLResult.ERR_ACTIVATION_FAILED) {
            throw new IllegalArgumentException("not an activation error: " + code);
        }
        activationError_ = code;
    }

    @Override
    synchronized void clientLeft(int handle) {
        listeners_.remove(handle);
        super.clientLeft(handle);
    }

    private static boolean matches(AppControllerType type, int filter) {
        int bits = filter & AppFilter.FILTER_CONTROLLER_IR_SP;
        return bits == 0 || (type.value() & bits) != 0;
    }

    private synchronized List<AppInfoParcelable> installedInfos(int filter) {
        List<AppInfoParcelable> infos = new ArrayList<AppInfoParcelable>();
        for (AppInfo info : installed_.values()) {
            if (matches(info.getControllerType(), filter)) {
                infos.add(new AppInfoParcelable(info));
            }
        }
        return infos;
    }

    private synchronized List<AppUpdateInfoParcelable> updateInfos(Map<String, AppUpdateInfo> apps, int filter) {
        List<AppUpdateInfoParcelable> infos = new ArrayList<AppUpdateInfoParcelable>();
        for (AppUpdateInfo info : apps.values()) {
            if (matches(info.getControllerType(), filter)) {
                infos.add(new AppUpdateInfoParcelable(info));
            }
        }
        return infos;
    }

    private List<String> installedNames(int filter) {
        List<String> names = new ArrayList<String>();
        for (AppInfoParcelable info : installedInfos(filter)) {
            names.add(info.getInfo().getPackageName());
        }
        return names;
    }

    private List<String> updateNames(Map<String, AppUpdateInfo> apps, int filter) {
        List<String> names = new ArrayList<String>();
        for (AppUpdateInfoParcelable info : updateInfos(apps, filter)) {
            names.add(info.getInfo().getPackageName());
        }
        return names;
    }

    private synchronized int activationError() {
        return activationError_;
    }

    private synchronized boolean isKnown(String packageName) {
        return installed_.containsKey(packageName) || updatable_.containsKey(packageName)
                || new_.containsKey(packageName);
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new IAppUpdateAIDL.Stub() {

            @Override
            public int setListener(IAppUpdateListenerAIDL listener) {
                if (isLockedFor(handle)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                if (listener == null) {
                    listeners_.remove(handle);
                } else {
                    listeners_.put(handle,
                            IAppUpdateListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
                return AIDLResult.OK;
            }

            @Override
            public boolean tryGetLock() {
                return AppUpdatePart.this.tryGetLock(handle);
            }

            @Override
            public void releaseLock() {
                AppUpdatePart.this.releaseLock(handle);
            }

            @Override
            public int updateAppList(int[] pending) {
                return activationError();
            }

            @Override
            public String[] getPackageNames() {
                return getPackageNameList(AppFilter.FILTER_NONE).toArray(new String[0]);
            }

            @Override
            public String[] getInstalledPackageNames() {
                return installedNames(AppFilter.FILTER_NONE).toArray(new String[0]);
            }

            @Override
            public String[] getUpdatablePackageNames() {
                return updateNames(updatable_, AppFilter.FILTER_NONE).toArray(new String[0]);
            }

            @Override
            public String[] getNewPackageNames() {
                return updateNames(new_, AppFilter.FILTER_NONE).toArray(new String[0]);
            }

            @Override
            public AppInfoParcelable getAppInfo(String packageName) {
                synchronized (AppUpdatePart.this) {
                    AppInfo info = installed_.get(packageName);
                    return (info == null) ? null : new AppInfoParcelable(info);
                }
            }

            @Override
            public AppUpdateInfoParcelable getUpdateInfo(String packageName) {
                synchronized (AppUpdatePart.this) {
                    AppUpdateInfo info = updatable_.containsKey(packageName) ? updatable_.get(packageName)
                            : new_.get(packageName);
                    return (info == null) ? null : new AppUpdateInfoParcelable(info);
                }
            }

            @Override
            public List<AppInfoParcelable> getInstalledPackageInfos() {
                return installedInfos(AppFilter.FILTER_NONE);
            }

            @Override
            public List<AppUpdateInfoParcelable> getUpdatablePackageInfos() {
                return updateInfos(updatable_, AppFilter.FILTER_NONE);
            }

            @Override
            public List<AppUpdateInfoParcelable> getNewPackageInfos() {
                return updateInfos(new_, AppFilter.FILTER_NONE);
            }

            @Override
            public Bitmap getAppIcon(String packageName, boolean largeSize, boolean nodisplay) {
                if (!isKnown(packageName)) {
                    return null;
                }
                int side = largeSize ? LARGE_ICON : SMALL_ICON;
                Bitmap icon = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.GRAY);
                return icon;
            }

            @Override
            public int downloadAndInstall(String packageName, int[] error) {
                if (isLockedFor(handle)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                return activationError();
            }

            @Override
            public int cancelDownload(String packageName) {
                return isLockedFor(handle) ? AIDLResult.ERR_CONTROL_LOCKED : AIDLResult.OK;
            }

            @Override
            public int cancelAllDownload() {
                return isLockedFor(handle) ? AIDLResult.ERR_CONTROL_LOCKED : AIDLResult.OK;
            }

            /** The status goes in error[0] and to this client's listener. */
            @Override
            public int uninstall(String packageName, int[] error) throws RemoteException {
                if (isLockedFor(handle)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                int status;
                synchronized (AppUpdatePart.this) {
                    status = (installed_.remove(packageName) != null) ? AppUpdateResultCode.APPU_SUCCESS
                            : AppUpdateResultCode.APPU_ERR_UINS;
                    updatable_.remove(packageName);
                }
                setError(error, status);
                IAppUpdateListenerAIDL l = listeners_.get(handle);
                if (l != null) {
                    l.onUninstallFinished(packageName, status);
                }
                return AIDLResult.OK;
            }

            @Override
            public String getUpdateUrl() {
                synchronized (AppUpdatePart.this) {
                    return updateUrl_;
                }
            }

            @Override
            public void setUpdateUrl(String updateUrl) {
                synchronized (AppUpdatePart.this) {
                    updateUrl_ = updateUrl;
                }
            }

            @Override
            public List<String> getPackageNameList(int type) {
                List<String> names = installedNames(type);
                names.addAll(updateNames(new_, type));
                return names;
            }

            @Override
            public List<String> getInstalledPackageNameList(int type) {
                return installedNames(type);
            }

            @Override
            public List<String> getUpdatablePackageNameList(int type) {
                return updateNames(updatable_, type);
            }

            @Override
            public List<String> getNewPackageNameList(int type) {
                return updateNames(new_, type);
            }

            @Override
            public List<AppInfoParcelable> getInstalledPackageInfoList(int type) {
                return installedInfos(type);
            }

            @Override
            public List<AppUpdateInfoParcelable> getUpdatablePackageInfoList(int type) {
                return updateInfos(updatable_, type);
            }

            @Override
            public List<AppUpdateInfoParcelable> getNewPackageInfoList(int type) {
                return updateInfos(new_, type);
            }
        });
    }
}
