package jp.co.evvorix.toto.tvf.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.evvorix.toto.tvf.api.AppInfo;

public interface IRemoteAppDownloader {
    public static final boolean SECURE_FLAG = false;

    // Messages sent by Guest to Host in order to manage application
    public static final int MESSAGE_DOWNLOAD = 0x01;
    public static final int MESSAGE_INSTALL = 0x02;
    public static final int MESSAGE_UNINSTALL = 0x03;

    // Message sent by Host to Guest in order to notify current status of downloading
    public static final int MESSAGE_DOWNLOAD_PROGRESS = 0x04;
    public static final int MESSAGE_UPDATE_APPINFOLIST = 0x05;
    public static final int MESSAGE_UPDATE_ICON = 0x06;

    /**
     * 指定したパッケージでローカルマシンにインストールされたアプリケーション一覧を取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合は長さが 0 のリストを返す．
     *
     * @return 指定したパッケージにインストールされたアプリケーション一覧
     */
    @Remote(secure = SECURE_FLAG)
    public byte[] syncCallGetAppList();

    /**
     * 指定したパッケージでローカルマシンにインストールされたアプリケーション一覧を取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合は長さが 0 のリストを返す．
     *
     * @return 指定したパッケージにインストールされたアプリケーション一覧
     */
    @AsyncCall
    @Remote(secure = SECURE_FLAG)
    public ArrayList<String> getAppList();

    /**
     * 指定したパッケージのローカルマシンにインストールされたアプリケーション情報を取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合は null を返す．
     *
     * @param packageName 調べるアプリケーションのパッケージ名
     * @return 指定したパッケージにインストールされたアプリケーションの情報
     */
    @Remote(secure = SECURE_FLAG)
    public byte[] syncCallGetAppInfo(String packageName);


    /**
     * 指定したパッケージのローカルマシンにインストールされたアプリケーション情報を取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合は null を返す．
     *
     * @param packageName 調べるアプリケーションのパッケージ名
     * @return 指定したパッケージにインストールされたアプリケーションの情報
     */
    @AsyncCall
    @Remote(secure = SECURE_FLAG)
    public AppInfo getAppInfo(String packageName);

    /**
     * artifacturl.xmlの　largeIconURL 情報を元に　アイコン画像を保持しているServerからのデータを取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合はnullを返す．
     *
     * @param packageName 調べるアプリケーションのパッケージ名
     * @return 指定したアプリケーションのアイコン画像のデータ
     */
    @Remote(secure = SECURE_FLAG)
    public byte[] syncCallGetIcon(String packageName);


    /**
     * artifacturl.xmlの　largeIconURL 情報を元に　アイコン画像を保持しているServerからのデータを取得する．<br />
     * ローカルマシンにアプリケーションがインストールされていない場合はnullを返す．
     *
     * @param packageName 調べるアプリケーションのパッケージ名
     * @return 指定したアプリケーションのアイコン画像
     */
    @AsyncCall
    @Remote(secure = SECURE_FLAG)
    public Bitmap getIcon(String packageName);



    /**
     * 指定したアプリをサーバからダウンロードしインストールする．
     *
     * @param packageName インストールするアプリケーションのパッケージ名
     * @return インストールが成功したら true, そうでないなら false
     */
    @Remote(secure = SECURE_FLAG)
    public boolean downloadAndInstall(String packageName);

    /**
     * アプリケーションのダウンロード，インストールをキャンセルする．
     *
     */
    @Remote(secure = SECURE_FLAG)
    public void cancelDownload();

    /**
     * 指定したアプリをローカルマシンからアンインストールする．
     *
     * @param packageName アンインストールするアプリケーションのパッケージ名
     * @return アンインストールが成功したら true, そうでないなら false
     */
    @Remote(secure = SECURE_FLAG)
    public boolean uninstall(String packageName);
}
