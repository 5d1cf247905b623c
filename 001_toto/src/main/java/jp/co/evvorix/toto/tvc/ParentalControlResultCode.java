/*
 * Holds the parental-control result codes as int constants. Zero means success, and every failure
 * is a negative value counting down from -100.
 */
package jp.co.evvorix.toto.tvc;

/**
 * ペアレンタルコントロールのリザルトコード管理インタフェース。
 */
public interface ParentalControlResultCode {

	//////////////////////////////////////////////////////////////////////////
	// 共通リザルトコード
	//////////////////////////////////////////////////////////////////////////

	/**
	 * 成功（正常終了）を示す値。
	 */
	public static final int SUCCESS		=	0;

	/**
	 * 不明なエラーによる失敗を示す値。
	 */
	public static final int ERR_UNKNOWN	= -100;

	/**
	 * 無効なセッション指定がされたことによる失敗を示す値。
	 */
	public static final int ERR_INVALID_SESSION	= -101;

	/**
	 * Sits at -102, between the invalid-session and invalid-level failure codes.
	 */
	public static final int ERR_INVALID_PASSWORD = -102;
	/**
	 * 無効なレーティングレベルが指定されたことによる失敗を示す値。
	 */
	public static final int ERR_INVALID_LEVEL	=  -103;
}
