package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;
import jp.co.evvorix.toto.tvf.api.FWUpdateStartResult;
import jp.co.evvorix.toto.tvf.api.FWUpdateStatus;
import jp.co.evvorix.toto.tvm.api.FWUpdateInfoParcelable;
import jp.co.evvorix.toto.tvm.api.IFWUpdateAIDL;

/**
 * Part of the stand-in for the device's manager service: its IFWUpdateAIDL. It holds the current
 * version, the newest firmware that the update server offers (fetchUpdateInfo's answer), the
 * network download URL and the enable flags of the network and USB downloads. startUpdate answers
 * OK when the download path of its mode is enabled and an update is offered, NG when not, and
 * DOWNLOADING while an update is under way, until {@link #finishUpdate}. getUsbUpdateStatus is
 * NOTHING until a USB update starts, DOWNLOADING while it is under way, then OK or NG.
 */
public class FWUpdatePart extends Part {

    private String currentVersion_ = null;
    private FWUpdateInfo offered_ = null;
    private String networkUrl_ = null;
    private boolean networkEnabled_ = false;
    private boolean usbEnabled_ = false;
    /** The mode of the update under way, or null. */
    private FWUpdateMode updating_ = null;
    private FWUpdateStatus usbStatus_ = FWUpdateStatus.NOTHING;

    FWUpdatePart(ManagerServiceStandIn service) {
        super(service);
    }

    public synchronized void setCurrentVersion(String version) {
        currentVersion_ = version;
    }

    /** The newest firmware on the update server, or null when it offers none. */
    public synchronized void offerUpdate(FWUpdateInfo info) {
        offered_ = info;
    }

    /** The update under way ends, well or not. */
    public synchronized void finishUpdate(boolean success) {
        if (updating_ == FWUpdateMode.USB) {
            usbStatus_ = success ? FWUpdateStatus.OK : FWUpdateStatus.NG;
        }
        updating_ = null;
    }

    @Override
    IBinder binderFor(int handle) {
        return ManagerServiceStandIn.remote(new IFWUpdateAIDL.Stub() {

            @Override
            public String getCurrentVersion() {
                synchronized (FWUpdatePart.this) {
                    return currentVersion_;
                }
            }

            @Override
            public FWUpdateInfoParcelable fetchUpdateInfo() {
                synchronized (FWUpdatePart.this) {
                    return (offered_ == null) ? null : new FWUpdateInfoParcelable(offered_);
                }
            }

            @Override
            public int startUpdate(int mode, int bootCount) {
                synchronized (FWUpdatePart.this) {
                    if (updating_ != null) {
                        return FWUpdateStartResult.DOWNLOADING.value();
                    }
                    FWUpdateMode m = FWUpdateMode.valueOf(mode);
                    boolean enabled = (m == FWUpdateMode.NETWORK && networkEnabled_)
                            || (m == FWUpdateMode.USB && usbEnabled_);
                    if (!enabled || offered_ == null) {
                        return FWUpdateStartResult.NG.value();
                    }
                    updating_ = m;
                    if (m == FWUpdateMode.USB) {
                        usbStatus_ = FWUpdateStatus.DOWNLOADING;
                    }
                    return FWUpdateStartResult.OK.value();
                }
            }

            @Override
            public String getNetworkDownloadUrl() {
                synchronized (FWUpdatePart.this) {
                    return networkUrl_;
                }
            }

            @Override
            public void setNetworkDownloadUrl(String url) {
                synchronized (FWUpdatePart.this) {
                    networkUrl_ = url;
                }
            }

            @Override
            public boolean isNetworkDownloadEnabled() {
                synchronized (FWUpdatePart.this) {
                    return networkEnabled_;
                }
            }

            @Override
            public void setNetworkDownloadEnabled(boolean enabled) {
                synchronized (FWUpdatePart.this) {
                    networkEnabled_ = enabled;
                }
            }

            @Override
            public boolean isUsbDownloadEnabled() {
                synchronized (FWUpdatePart.this) {
                    return usbEnabled_;
                }
            }

            @Override
            public void setUsbDownloadEnabled(boolean enabled) {
                synchronized (FWUpdatePart.this) {
                    usbEnabled_ = enabled;
                }
            }

            @Override
            public int getUsbUpdateStatus() {
                synchronized (FWUpdatePart.this) {
                    return usbStatus_.value();
                }
            }
        });
    }
}
