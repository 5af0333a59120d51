package app.diagram;

/**
 * テキスト編集のカーソル移動モードの種類
 */
public enum CadEditMode {
	/** 矢印キーによる移動 */
	CAD_KEY_LEFT_RIGHT,

	/** 編集時の移動 */
	CAD_EDITABLE,
}
