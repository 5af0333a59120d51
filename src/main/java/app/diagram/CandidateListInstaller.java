package app.diagram;

import javax.swing.ListCellRenderer;

/**
 * Installs a candidate list whose entries are filtered by name and show name and description
 * columns.
 */
public interface CandidateListInstaller {

	/**
	 * 候補リストのレンダラーのインストール。<br/>
	 * <br/>
	 * 名称をフィルタリングし、該当項目を選択状態にする。<br/>
	 * カラムは名称表記と説明を表示する。
	 * @param cpf 候補リストの項目提供サービスのファクトリー
	 * @param cadMode エディタモード
	 * @param rf 範囲探索ファインダー
	 * @param defaultRenderer フィルタを対象としないレンダラー。
	 */
	void installList(CandidateProviderFactory cpf, CadEditMode cadMode, RangeFinder rf,
	                 ListCellRenderer<Candidate> defaultRenderer);

	/**
	 * 候補リストのレンダラーのインストール。<br/>
	 * <br/>
	 * 名称をフィルタリングし、該当項目を選択状態にする。<br/>
	 * カラムは名称表記と説明を表示する。<br/>
	 * @param cpf 候補リストの項目提供サービスのファクトリー
	 * @param cadMode エディタモード
	 * @param rf 範囲探索ファインダー
	 * @param defaultRenderer フィルタを対象としないレンダラー
	 * @param listener 項目が選択されたタイミングで通知するイベントリスナー
	 */
	void installListWithListener(CandidateProviderFactory cpf, CadEditMode cadMode, RangeFinder rf,
			ListCellRenderer<Candidate> defaultRenderer, CandidateSelectionListener listener);
}
