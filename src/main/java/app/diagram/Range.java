package app.diagram;

/**
 * 範囲の位置情報
 */
public class Range {
	/** 開始地点 */
	private int begin;
	/** 終了地点 */
	private int end;
	/** 範囲種別 */
	private RangeType type = RangeType.CADT_UNDEFINED;

	/**
	 * Package-private default gives an undefined type with begin and end both zero.
	 */
	Range() {}

	/**
	 * コンストラクタ
	 * @param begin 開始地点
	 * @param end 終了地点
	 * @param type 範囲種別
	 */
	public Range(int begin, int end, RangeType type) {
		this.begin = begin;
		this.end = end;
		this.type = type;
	}

	/**
	 * 開始地点の取得
	 * @return 開始地点
	 */
	public int getBegin() {
		return begin;
	}

	/**
	 * 開始地点の設定
	 * @param begin 開始地点
	 */
	public void setBegin(int begin) {
		this.begin = begin;
	}

	/**
	 * 終了地点の取得
	 * @return 終了地点
	 */
	public int getEnd() {
		return end;
	}

	/**
	 * 終了地点の設定
	 * @param end 終了地点
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * 範囲種別の取得
	 * @return 範囲種別
	 */
	public RangeType getType() {
		return type;
	}

	/**
	 * 範囲種別の設定
	 * @param type 範囲種別
	 */
	public void setType(RangeType type) {
		this.type = type;
	}

	/**
	 * Throws NullPointerException if the type was set to null.
	 */
	@Override
	public String toString() {
		return String.format("begin:%d, end:%d、type:%s", begin, end, type.name());
	}

}
