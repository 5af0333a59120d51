/*
 * Builds candidate lists lazily, one per range type, through the subclass's createCandidates, and
 * keeps them in a map. Each getCandidates call passes the cached list through filterCandidates.
 * clearCandidates and clearAll drop entries, so the next request for that range type calls
 * createCandidates again.
 */
package app.diagram;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 候補リストの項目提供サービスのインターフェースの基本実装クラス。
 */
public abstract class AbstractCandidateProvider implements CandidateProvider {
	private static final Logger logger = LoggerFactory
			.getLogger(AbstractCandidateProvider.class);

	/** 候補リストの項目のキャッシュ */
	protected Map<RangeType, List<Candidate>> cache = new HashMap<RangeType, List<Candidate>>();

	protected AbstractCandidateProvider() {
	}

	/**
	 * 候補リストの項目の生成
	 * @param rangeType 範囲タイプ
	 * @return 操作候補のリスト
	 */
	protected abstract List<Candidate> createCandidates(RangeType rangeType);

	/**
	 * 候補リストの項目をもとに、リストの表示範囲を絞り込む
	 * @param text エディタ文字列
	 * @param list 候補リストの項目
	 * @return 候補リストの可視範囲
	 */
	protected List<Candidate> filterCandidates(String text, List<Candidate> list) {
		// The default keeps every item and ignores the editor text; subclasses override it to
		// narrow the list.
		return list;
	}

	@Override
	public List<Candidate> getCandidates(RangeType rangeType, String text) {
		if (null == cache.get(rangeType)) {
			logger.debug("create new list for content assist.");
			cache.put(rangeType, createCandidates(rangeType));
			logger.debug("created.");
		}
		// With the default filter, the caller receives the cached list object itself.
		return filterCandidates(text, cache.get(rangeType));
	}

	@Override
	public void clearCandidates(RangeType rangeType) {
		logger.debug("delete list for content assist.");
		cache.remove(rangeType);
	}

	@Override
	public void clearAll() {
		cache.clear();
	}
}
