package app.diagram;

/**
 * エディタの参照のためのI/F
 */
public interface TextEditorView {
	/**
	 * 範囲探索サービスのインターフェース
	 * @return 範囲探索サービスのインターフェース
	 */
	RangeFinder getRangeFinder();

	/**
	 * 編集可能な状態であるかチェック
	 * @return true:編集可能、false:編集不可能
	 */
	boolean isEditable();

	/**
	 * 現在選択範囲をテキストに置き換える。
	 * @param rangeType 範囲タイプ
	 * @param text 置き換えるテキスト
	 */
	void insertText(RangeType rangeType, String text);

	/**
	 * キャレットモードの取得（候補表示/非表示など）
	 * @return キャレットモード
	 */
	ContentAssistState getCursorMode();

	/**
	 * エディタモードの取得（矢印キー移動、編集可能など）を取得する。
	 * @return エディタモード
	 */
	CadEditMode getCadMode();

	/**
	 * エディタタイトルの設定
	 * @param title エディタのタイトル（メッセージ）
	 */
	void setTitle(String title);

	/**
	 * 現在のキャレットモードの設定
	 * @param mode キャレットモード
	 */
	void setAssistState(ContentAssistState mode);

	/**
	 * キャレットの移動
	 * @param x x方向の移動量
	 * @param y y方向の移動量
	 */
	void moveCaret(double x, double y);

	/**
	 * 候補リストの表示
	 */
	void showCandidates();

	/**
	 * 候補リストを隠す。
	 */
	void hideCandidates();

	/**
	 * 次の候補リストを選択する。
	 */
	void selectNextCandidate();

	/**
	 * 前の候補リストを選択する。
	 */
	void selectPreviousCandidate();

	/**
	 * 選択中の候補リストの取得
	 * @return 選択中の候補リスト
	 */
	Candidate getSelectedCandidate();

	/**
	 * 候補リストの適用
	 * @param candidate 選択中の候補リスト
	 */
	void applyCandidate(Candidate candidate);
}
