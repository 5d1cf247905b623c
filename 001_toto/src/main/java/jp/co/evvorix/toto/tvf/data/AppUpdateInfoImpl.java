/*
 * Holds update data for one application: name, package, controller type, status, force flag,
 * latest version, message, icon URL, and details and extensions maps. All of it is set once in a
 * constructor and read back through the AppUpdateInfo getters. As in AppInfoImpl, the two
 * constructors differ only in whether the controller type is given as an AppControllerType or as
 * an int code.
 */
package jp.co.evvorix.toto.tvf.data;

import java.util.HashMap;
import java.util.Map;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;

public class AppUpdateInfoImpl implements AppUpdateInfo {

    private String name_;
    private String packageName_;
    private AppControllerType controllerType_;
    /**
     * Both constructors fill this from controllerType_.value(), so it stays consistent with
     * controllerType_.
     */
    private int controllerTypeInt_;

    /**
     * The status is stored and returned as a plain int; its values are not checked or interpreted
     * here.
     */
    private int status_;
    private boolean isForceUpdate_;
    private int latestVersionCode_;
    private String latestVersionName_;
    private String message_;
    private String largeIconURL_;
    private HashMap<String, String> details_;
    private HashMap<String, String> extensions_;

    /**
     * details and extensions are stored by reference, not copied, so later changes by the caller
     * show through the getters. controllerType must not be null, since value() is read.
     */
    public AppUpdateInfoImpl(String name, String packageName, AppControllerType controllerType, int status, boolean isForceUpdate, int versionCode, String versionName, String message,String largeIconURL,  HashMap<String, String> details, HashMap<String, String> extensions) {
        name_ = name;
        packageName_ = packageName;
        controllerType_ = controllerType;
        controllerTypeInt_ = controllerType.value();
        status_ = status;
        isForceUpdate_ = isForceUpdate;
        // The versionCode and versionName arguments go into the latest-version fields that
        // getLatestVersionCode and getLatestVersionName return.
        latestVersionCode_ = versionCode;
        latestVersionName_ = versionName;
        message_ = message;
        largeIconURL_ = largeIconURL;
        details_ = details;
        extensions_ = extensions;
    }

    /**
     * value() is called on whatever AppControllerType.valueOf returns for the int code, so that
     * call must give a non-null constant.
     */
    public AppUpdateInfoImpl(String name, String packageName, int controllerType, int status, boolean isForceUpdate, int versionCode, String versionName, String message,String largeIconURL,  HashMap<String, String> details, HashMap<String, String> extensions) {
        name_ = name;
        packageName_ = packageName;
        controllerType_ = AppControllerType.valueOf(controllerType);
        controllerTypeInt_ = controllerType_.value();
        status_ = status;
        isForceUpdate_ = isForceUpdate;
        latestVersionCode_ = versionCode;
        latestVersionName_ = versionName;
        message_ = message;
        largeIconURL_ = largeIconURL;
        details_ = details;
        extensions_ = extensions;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getName()
     */

    @Override
    public String getName() {
        return name_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getPackageName()
     */

    @Override
    public String getPackageName() {
        return packageName_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getStatus()
     */
    @Override
    public int getStatus() {
        return status_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#isForceUpdate()
     */
    @Override
    public boolean isForceUpdate() {
        return isForceUpdate_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getMessage()
     */
    @Override
    public String getMessage() {
        return message_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getLatestVersionCode()
     */
    @Override
    public int getLatestVersionCode() {
        return latestVersionCode_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getLatestVersionName()
     */
    @Override
    public String getLatestVersionName(){
        return latestVersionName_;
    }

    /**
     * Returns the URL string as given; nothing here fetches or validates it.
     */
    @Override
    public String getLargeIconURL(){
        return largeIconURL_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getDetails()
     */
    @Override
    public Map<String, String> getDetails(){
        // Returns the stored HashMap itself, typed as Map, so writes through the returned map
        // change this object's details. A null passed to the constructor comes back as null.
        return details_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getExtensions()
     */
    @Override
    public Map<String, String> getExtensions() {
        // The extensions map is shared with callers in the same way as the details map.
        return extensions_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppUpdateInfo#getControllerType()
     */
    @Override
    public AppControllerType getControllerType() {
        return controllerType_;
    }
}
