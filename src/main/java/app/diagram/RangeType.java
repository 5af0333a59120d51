package app.diagram;

/**
 * 検索／置換対象地点の種別
 */
public enum RangeType {

	/** 未判定 */
    CADT_UNDEFINED,

    /** パラメータ */
    CADT_PARAMETER,

    /** 戻り値 */
    CADT_RETURN,

    /** メッセージ */
    CADT_MESSAGE;

}
