package app.diagram;

/**
 * 範囲探索サービスのインターフェース
 */
public interface RangeFinder {
	/**
	 * 範囲探索
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @return 範囲探索処理の検索結果
	 */
	public Range findRange(String text, int caretIndex);

	/**
	 * 範囲探索（テキストの最後までもらう場合）
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @return 範囲探索処理の検索結果
	 */
	public Range findRangeToEnd(String text, int caretIndex);

	/**
	 * 範囲検索による文字列取得
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @return 検索範囲の文字列
	 */
	public String findText(String text, int caretIndex);

	/**
	 * 範囲検索による文字列取得（テキストの最後までもらう場合）
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @return 検索範囲の文字列
	 */
	public String findTextToEnd(String text, int caretIndex);

	/**
	 * 探索範囲の有無のチェック
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @return true：有効な探索範囲、false：無効な探索範囲
	 */
	public boolean hasRange(String text, int caretIndex);
}
