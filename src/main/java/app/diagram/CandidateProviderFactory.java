package app.diagram;

/**
 * Returns the candidate provider for the given element.
 */
public interface CandidateProviderFactory {

	/**
	 * 候補リストの項目提供サービスの取得
	 *
	 * @param element 対象要素
	 * @return 候補リストの項目提供サービス
	 */
	public CandidateProvider getProvider(Object element);
}
