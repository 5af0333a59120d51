/*
 * Finds the type name around the caret in a method signature such as
 * name(arg:Type,...):Return{constraint}. It locates the first '(' and ')' and then takes one
 * branch. A caret past ')' searches the return type after the next ':', and a caret between the
 * parentheses walks the arguments one by one. Every span goes through
 * RangeFinderFactory.createRange, which keeps it only if the caret lies inside, and the first span
 * that contains the caret wins.
 */
package app.diagram;

/**
 * メソッドの範囲探索処理<br/>
 * <br/>
 * メソッド定義のフォーマットは以下のように定義する。<br/>
 * メッセージ(引数1,引数2):戻り値{制約}<br/>
 * <br/>
 * このとき、引数および戻り値のクラスの範囲のみを対象とする。<br/>
 * <br/>
 * また、引数のパラメータが「引数名:クラス名」との構成から、「引数名:」までの範囲はクラス範囲に含めない。<br/>
 * 例：「hoge:String」という引数定義から「String」の範囲のみクラス範囲とする。<br/>
 * ,(カンマ）などの区切りは含めない。<br/>
 * <br/>
 */
class MethodRangeFinder extends AbstractRangeFinder {

	/** インデックスが存在しない場合の定数値 */
    private final static int NO_MATCH = -1;

	protected MethodRangeFinder() {
	}

	@Override
	protected Range findRangeOf(final String text, final int caretIndex, final boolean toEnd) {

		// Empty or null text, or text with no '(', yields no range.
		if (null == text || "".equals(text)) {
			return null;
		}

		// 開き括弧を取得
		final int oIndex = text.indexOf('(');
		if (0 > oIndex) {
			return null;
		}

		// 閉じ括弧を取得
		int bIndex = text.indexOf(')');
		// A missing ')' is treated as the text's end, so an unfinished argument list is still
		// searched.
		if (bIndex < 0) {
			bIndex = text.length();
		}

		if (bIndex < caretIndex) {
			// 閉じ括弧 < キャレット位置
			final int tIndex = text.indexOf(':', bIndex);
			if (0 > tIndex) {
				// 戻り値の区切りがない
				return null;
			}

			// 開き波括弧を取得
			final int sIndex = text.indexOf('{', bIndex);

			// A '{' before the ':' means that colon sits inside the constraint, so there is no
			// return type to offer.
			if (0 < sIndex && sIndex < tIndex) {
				// 制約が戻り値の区切りより前にあるケース
				return null;
			}

			String tText = null;
			final int tStartIndex = tIndex + 1;
			if (0 < sIndex) {
				// 制約の直前までの文字列
				tText = text.substring(tStartIndex, sIndex);
			} else {
				tText = text.substring(tStartIndex);
			}

			// Example "f(a:int):List<String>": tStartIndex is 9 and '<' is at 4 within tText; a
			// caret at 11 gives the span 9..13 ("List"), and a caret at 16 gives 14..20
			// ("String").
			int sgIndex = tText.indexOf('<');
			if (0 > sgIndex) {
				// 戻り値のクラスの範囲とする
				Range range = RangeFinderFactory.createRange(tStartIndex, tStartIndex + tText.length(),
						caretIndex, toEnd, RangeType.CADT_RETURN);
				if (null != range) {
					return range;
				}
			} else {
				// A caret up to and including the '<' position selects the outer return type as
				// CADT_RETURN.
				if (caretIndex <= tStartIndex + sgIndex) {
					return RangeFinderFactory.createRange(tStartIndex, tStartIndex + sgIndex,
							caretIndex, toEnd, RangeType.CADT_RETURN);
				}

				sgIndex += 1;
				int egIndex = tText.lastIndexOf('>');
				if (0 > egIndex) {
					egIndex = tText.length();
				}

				// The limit -1 keeps empty pieces, so a caret just after a trailing comma still
				// gets an empty span.
				String[] parameterArray = tText.substring(sgIndex, egIndex).split(",", -1);
				int parStartIndex = tStartIndex + sgIndex;
				for (int i = 0; i < parameterArray.length; i++) {
					String parameter = parameterArray[i];
					Range range = RangeFinderFactory.createRange(parStartIndex,
							parStartIndex + parameter.length(), caretIndex, toEnd,
							RangeType.CADT_PARAMETER);
					if (null != range) {
						return range;
					}
					// The extra 1 steps over the comma.
					parStartIndex += parameter.length() + 1;
				}
			}

		} else if (oIndex <= caretIndex && caretIndex <= bIndex) {
			// キャレット位置 = 引数群の範囲
			final String text2 = text.substring(oIndex + 1, bIndex);

			// pStartIndex indexes text2, the text between the parentheses.
			int pStartIndex = 0;
			while (pStartIndex < bIndex) {
				// An argument with no ':' ends the search with no range.
				int colonIndex = text2.indexOf(':', pStartIndex);
				if (0 > colonIndex) {
					return null;
				}
				int egIndex = text2.indexOf('>', pStartIndex);
				if (0 > egIndex) {
					egIndex = text2.length();
				} else {
					egIndex += 1;
				}
				int genericStart = text2.indexOf('<', pStartIndex);
				if (0 > genericStart) {
					genericStart = colonIndex;
				} else {
					genericStart += 1;
				}
				int commaIndex = text2.indexOf(',', pStartIndex);
				if (0 > commaIndex) {
					commaIndex = text2.length();
				}
				// 型名の開始位置
				int sIndex = colonIndex + 1;
				// 型名の終了位置
				int eIndex = egIndex;
				// A comma before the next '<' ends this argument there, so a '<' belonging to a
				// later argument is not taken into this one.
				if (commaIndex < genericStart) {
					eIndex = commaIndex;
				}
				// A colon found past the argument's end means no type name can be cut, so the
				// search stops.
				if (sIndex > eIndex) {
					return null;
				}

				String argTypeText = text2.substring(sIndex, eIndex);
				int saIndex = argTypeText.indexOf('<');
				// Adding oIndex + 1 converts a text2 offset back to an offset in text. Example
				// "f(a:int,b:Str)": text2 is "a:int,b:Str", so the first span is 4..7 ("int") and
				// the second is 10..13 ("Str").
				int absSIndex = oIndex + 1 + sIndex;
				if (0 > saIndex) {
					// 引数の型の範囲
					Range range = RangeFinderFactory.createRange(absSIndex,
							absSIndex + commaIndex - sIndex, caretIndex, toEnd,
							RangeType.CADT_PARAMETER);
					if (null != range) {
						return range;
					}

				} else {
					// A caret up to the '<' selects the argument's outer type.
					if (caretIndex <= absSIndex + saIndex) {
						Range range = RangeFinderFactory.createRange(absSIndex,
								absSIndex + saIndex, caretIndex, toEnd,
								RangeType.CADT_PARAMETER);
						if (null != range) {
							return range;
						}
					}
					saIndex += 1;
					int eaIndex = argTypeText.lastIndexOf('>');
					if (0 > eaIndex) {
						eaIndex = argTypeText.length();
					}
					// Same split as the return branch; each generic parameter is checked in turn
					// and then skipped with its comma.
					String[] parameterArray = argTypeText.substring(saIndex, eaIndex).split(",", -1);
					absSIndex += saIndex;
					for (int i = 0; i < parameterArray.length; i++) {
						String parameter = parameterArray[i];
						Range range = RangeFinderFactory.createRange(absSIndex,
								absSIndex + parameter.length(), caretIndex, toEnd,
								RangeType.CADT_PARAMETER);
						if (null != range) {
							return range;
						}
						absSIndex += parameter.length() + 1;
					}
					// Commas inside '<...>' belong to this argument; the next one starts after the
					// first comma past its '>'.
					commaIndex = text2.indexOf(',', eIndex);
					if (0 > commaIndex) {
						commaIndex = text2.length();
					}
				}
				// The next argument starts just after the comma.
				pStartIndex = commaIndex + 1;
			}
		}
		return null;
	}

}
