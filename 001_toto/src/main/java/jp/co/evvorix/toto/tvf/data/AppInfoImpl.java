/*
 * Holds one application's descriptive data exactly as passed to a constructor and hands it back
 * through the AppInfo getters, with no setters and no validation. The two constructors differ only
 * in how the controller type arrives: as an AppControllerType, or as an int converted with
 * AppControllerType.valueOf.
 */
package jp.co.evvorix.toto.tvf.data;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppInfo;

public class AppInfoImpl implements AppInfo {
    private String name_;
    private String packageName_;
    private AppControllerType controllerType_;
    /**
     * Int form of the controller type, kept alongside controllerType_.
     */
    private int controllerTypeInt_;

    /**
     * The version code and the version name are stored independently; nothing here checks that
     * they agree.
     */
    private int versionCode_;
    private String versionName_;

    private String description_;

    /**
     * The sp fields are stored as given and each is returned unchanged by its matching getSPApp
     * getter.
     */
    private String spAppPackageName_;
    private String spAppClassName_;
    private String spAppURLScheme_;
    private String spAppStoreInfoAndroid_;
    private String spAppStoreInfoIOS_;

    /**
     * controllerType must not be null, since value() is called on it to fill controllerTypeInt_.
     * Every other argument, null strings included, is stored unchanged.
     */
    public AppInfoImpl(String name, String packageName, AppControllerType controllerType, int versionCode, String versionName, String description, String spAppPackageName, String spAppClassName, String spAppURLScheme, String spAppStoreInfoAndroid, String spAppStoreInfoIOS) {
        name_ = name;
        packageName_ = packageName;
        controllerType_ = controllerType;
        controllerTypeInt_ = controllerType.value();
        versionCode_ = versionCode;
        versionName_ = versionName;
        description_ = description;
        spAppPackageName_ = spAppPackageName;
        spAppClassName_ = spAppClassName;
        spAppURLScheme_ = spAppURLScheme;
        spAppStoreInfoAndroid_ = spAppStoreInfoAndroid;
        spAppStoreInfoIOS_= spAppStoreInfoIOS;
    }

    /**
     * value() is called on whatever AppControllerType.valueOf returns, so the int code passed must
     * give a non-null constant. After both assignments, controllerTypeInt_ holds the raw argument.
     */
    public AppInfoImpl(String name, String packageName, int controllerType, int versionCode, String versionName, String description, String spAppPackageName, String spAppClassName, String spAppURLScheme, String spAppStoreInfoAndroid, String spAppStoreInfoIOS) {
        name_ = name;
        packageName_ = packageName;
        controllerType_ = AppControllerType.valueOf(controllerType);
        controllerTypeInt_ = controllerType_.value();
        controllerTypeInt_ = controllerType;
        versionCode_ = versionCode;
        versionName_ = versionName;
        description_ = description;
        spAppPackageName_ = spAppPackageName;
        spAppClassName_ = spAppClassName;
        spAppURLScheme_ = spAppURLScheme;
        spAppStoreInfoAndroid_ = spAppStoreInfoAndroid;
        spAppStoreInfoIOS_= spAppStoreInfoIOS;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppInfo#getName()
     */
    @Override
    public String getName() {
        return name_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.AppInfo#getPackageName()
     */
    @Override
    public String getPackageName() {
        return packageName_;
    }


    /**
     * @see jp.co.evvorix.toto.tvf.api.AppInfo#getControllerType()
     */
    @Override
    public AppControllerType getControllerType() {
        return controllerType_;
    }


    /*
     * @see jp.co.evvorix.toto.tvf.api.AppInfo#getVersionCode()
     */
    @Override
    public int getVersionCode() {
        return versionCode_;
    }

    @Override
    public String getVersionName(){
        return versionName_;
    }

    @Override
    public String getSPAppPackageName(){
        return spAppPackageName_;
    }

    @Override
    public String getSPAppClassName(){
        return spAppClassName_;
    }
    @Override
    public String getSPAppURLScheme(){
        return spAppURLScheme_;
    }

    @Override
    public String getSPAppStoreInfoAndroid(){
        return spAppStoreInfoAndroid_;
    }
    @Override
    public String getSPAppStoreInfoIOS(){
        return spAppStoreInfoIOS_;
    }

    @Override
    public String getDescription() {
        return description_;
    }
}
