package jp.co.evvorix.toto.tvf.data;

public interface IRemoteSKManager {
    public static final boolean SECURE_FLAG = false;

    /**
     * 名前を設定する．
     *
     * @param name 設定する名前
     */
    @Remote( secure = SECURE_FLAG )
    public boolean syncCallSetName( char[] name );

    /**
     * 名前を設定する．
     *
     * @param name 設定する名前
     */
    @Remote( secure = SECURE_FLAG )
    @AsyncCall
    public boolean setName( String name );
}
