package app.diagram;

/**
 * Tests candidates against the current filter text for narrowing the list.
 */
public interface CandidateFilter {

	/**
	 * 候補リストの絞り込み対象の項目を名前で文字列とマッチするかチェック
	 * @param candidate 候補リストの項目
	 * @return true : 対象項目と検索文字列の前方部分が一致
	 */
	public boolean matchesPrefix(Candidate candidate);

	/**
	 * 候補リストの選択可能状態のチェック
	 * @param candidate 候補リスト
	 * @return 項目の選択可能状態
	 */
	public boolean isSelectable(Candidate candidate);

}
