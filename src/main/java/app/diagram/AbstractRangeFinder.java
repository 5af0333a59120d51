/*
 * Turns the single abstract search findRangeOf into the RangeFinder operations. The plain variants
 * pass toEnd as false so the range stops at the caret, and the ToEnd variants pass true so it
 * covers the whole segment found. The text variants cut that range out of the input with substring
 * and return null when no range exists.
 */
package app.diagram;

public abstract class AbstractRangeFinder implements RangeFinder {
	/**
	 * 範囲探索処理
	 *
	 * @param text 文字列
	 * @param caretIndex キャレットの位置
	 * @param toEnd 対象範囲をテキスト範囲の最後まで
	 * @return 探索結果の範囲
	 */
	protected abstract Range findRangeOf(String text, int caretIndex,
			boolean toEnd);

	@Override
	public Range findRange(String text, int caretIndex) {
		return findRangeOf(text, caretIndex, false);
	}

	@Override
	public Range findRangeToEnd(String text, int caretIndex) {
		return findRangeOf(text, caretIndex, true);
	}

	@Override
	public String findText(String text, int caretIndex) {
		Range range = findRangeOf(text, caretIndex, false);
		if (null == range) {
			return null;
		}
		return text.substring(range.getBegin(), range.getEnd());
	}

	@Override
	public String findTextToEnd(String text, int caretIndex) {
		Range range = findRangeOf(text, caretIndex, true);
		if (null == range) {
			return null;
		}
		return text.substring(range.getBegin(), range.getEnd());
	}

	@Override
	public boolean hasRange(String text, int caretIndex) {
		// Uses the toEnd search; in the finders shown, toEnd changes only where a range ends, not
		// whether one is found.
		if (null == findRangeOf(text, caretIndex, true)) {
			return false;
		}
		return true;
	}
}
