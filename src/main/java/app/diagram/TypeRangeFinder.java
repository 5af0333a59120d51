/*
 * Finds the type span around the caret in text such as name:Type[multiplicity]. The type starts
 * after the last ':' and ends before the first '['. For a generic type, a caret up to the '<'
 * selects the outer name. Beyond that, each comma-separated argument inside '<...>' is checked in
 * turn. Every span is typed CADT_PARAMETER and is kept only if createRange finds the caret inside
 * it.
 */
package app.diagram;

/**
 * 型の範囲探索処理<br/>
 * <br/>
 * フォーマットは以下のように定義する。<br/>
 * メッセージ：型[多重度] <br/>
 * <br/>
 * このとき、型の範囲のみを対象とする。
 * ジェネリクスなどの型定義も含むため、<>の範囲も分けて考える必要がある。<br/> <br/>
 */
class TypeRangeFinder extends AbstractRangeFinder {

	protected TypeRangeFinder() {
	}

	@Override
	protected Range findRangeOf(final String text, final int caretIndex,
			final boolean toEnd) {
		if (null == text || "".equals(text)) {
			return null;
		}
		final int length = text.length();

		// 型の範囲
		// 型が: の後に来るとみなし範囲を定義する。
		int tStartIndex = text.lastIndexOf(':');
		// Without a ':' there is no type part, so no range.
		if (0 > tStartIndex) {
			return null;
		}
		tStartIndex += 1;

		final String tText = text.substring(tStartIndex);
		final int tLength = tText.length();

		// 多重度の範囲定義
		// {[多重度]}
		int mIndex = tText.indexOf('[');
		if (0 > mIndex) {
			mIndex = tLength;
		}
		final int mStartIndex = tStartIndex + mIndex;

		// 型の範囲定義:2
		// {ジェネリクス定義}
		int sIndex = tText.indexOf('<');
		if (0 > sIndex) {
			// Example "a:int[2]": the type starts at 2 and '[' lies at 5, giving the span 2..5.
			return RangeFinderFactory.createRange(tStartIndex, mStartIndex,
					caretIndex, toEnd, RangeType.CADT_PARAMETER);
		}
		if (caretIndex <= tStartIndex + sIndex) {
			return RangeFinderFactory.createRange(tStartIndex, tStartIndex + sIndex,
					caretIndex, toEnd, RangeType.CADT_PARAMETER);
		}
		sIndex += 1;
		int eIndex = tText.lastIndexOf('>');
		if (0 > eIndex) {
			eIndex = tText.length();
		}

		// 型の範囲定義:1
		// {パラメータ型}*
		int tIndex = tStartIndex + sIndex;
		// Example "x:Map<K,V>": a caret up to 5 gives 2..5 ("Map"); after that the slice is "K,V",
		// with spans 6..7 and 8..9.
		final String[] parameterArray = text.substring(tIndex,
				tIndex + eIndex - sIndex)
		.split(",", -1);
		for (int i = 0; i < parameterArray.length; i++) {
			final String element = parameterArray[i];
			Range range = RangeFinderFactory.createRange(tIndex,
					tIndex + element.length(), caretIndex, toEnd,
					RangeType.CADT_PARAMETER);
			if (null != range) {
				return range;
			}
			// The extra 1 steps over the comma between generic arguments.
			tIndex += element.length() + 1;
		}

		return null;
	}

}
