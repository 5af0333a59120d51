package app.diagram;

import java.util.List;

/**
 * 候補リストの項目提供サービスのインターフェース。<br/>
 * 
 */
public interface CandidateProvider {

	/**
	 * 設定候補のリストの取得
	 * @param rangeType 範囲タイプ
	 * @param text 編集文字列
	 * @return 期待する値のリスト
	 */
	List<Candidate> getCandidates(RangeType rangeType, String text);

	/**
	 * 候補リストの削除
	 * @param rangeType 範囲タイプ
	 */
	void clearCandidates(RangeType rangeType);

	/**
	 * 候補リストの全削除
	 */
	void clearAll();

}
