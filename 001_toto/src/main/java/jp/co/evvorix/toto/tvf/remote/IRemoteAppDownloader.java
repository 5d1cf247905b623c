/*
 * Contract for managing remote-installable app packages. It covers refreshing the package list,
 * listing installed, updatable and new packages, fetching per-package info, update-info and PNG
 * icon bytes, and downloading, installing, cancelling and uninstalling. Integer results signal
 * errors with negative codes, and array results signal errors with null.
 */
package jp.co.evvorix.toto.tvf.remote;

public interface IRemoteAppDownloader {
    /**
     * Interface fields are implicitly public, static and final, so this is a compile-time constant
     * that every implementer and caller sees as false.
     */
    boolean SECURE_FLAG = false;

    /**
     * Update app package list.
     *
     * @return Error code as error if negative, or otherwise number of app(s).
     */
    int updatePackageList();

    /**
     * Get list of installed packages.
     *
     * @return List of installed packages, or null if any error.
     */
    String[] getInstalledPackages();

    /**
     * Get list of needed-to-update packages.
     *
     * @return List of needed-to-update packages, or null if any error.
     */
    String[] getUpdatablePackages();

    /**
     * Get list of not yet installed packages.
     *
     * @return List of not yet installed packages, or null if any error.
     */
    String[] getNewPackages();

    /**
     * Get byte array of package information.
     *
     * @param packageName Package name
     * @return Byte array of package information, or null if error.
     */
    byte[] getAppInfoBytes(String packageName);

    /**
     * Get byte array of package update information.
     *
     * @param packageName Package name
     * @return Byte array of package update information, or null if error.
     */
    byte[] getAppUpdateInfoBytes(String packageName);

    /**
     * Get byte array of package icon in PNG.
     *
     * @param packageName Package name
     * @return Byte array of package icon, or null if error.
     */
    byte[] getIconBytes(String packageName);

    /**
     * Execute download and install an app.
     *
     * @param packageName Package name
     * @return Error code as error if negative, or otherwise 0.
     */
    int downloadAndInstall(String packageName);

    /**
     * Cancel current download if any.
     */
    void cancelDownload();

    /**
     * Uninstall an app.
     *
     * @param packageName Package name
     * @return Error code as error if negative, or otherwise 0.
     */
    int uninstall(String packageName);
}
