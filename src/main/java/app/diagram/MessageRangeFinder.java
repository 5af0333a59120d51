/*
 * Treats a message as plain text: the range always starts at 0 and ends at the caret, or at the
 * text's end when toEnd is set, typed CADT_MESSAGE.
 */
package app.diagram;

/**
 * メッセージの範囲探索処理<br/>
 * <br/>
 * 特に式の判別は行わないため、単純に指定するキャレットの位置までもしくはテキストの最後までの範囲を対象とする。<br/>
 * <br/>
 */
public class MessageRangeFinder extends AbstractRangeFinder {

	protected MessageRangeFinder() {
	}

	@Override
	protected Range findRangeOf(String text, int caretIndex, boolean toEnd) {
		if (null == text) {
			return null;
		}

		// The caret is not checked against the text length.
		return new Range(0, toEnd ? text.length() : caretIndex, RangeType.CADT_MESSAGE);
	}

}
