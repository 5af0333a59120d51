package app.diagram;

/**
 * キャレットモードの種類
 */
public enum ContentAssistState {
	/** 状態なし */
	CAS_NONE,

	/** 候補リストの表示 */
	CAS_SHOW,

	/** 候補リストの非表示 */
	CAS_HIDE,

	/** 候補リストの終了 */
	CAS_END,
}
