/*
 * Singleton that hands out a new type, method or message range finder on each call. It also holds
 * createRange, the caret test that the method and type finders use for every span they consider.
 */
package app.diagram;

public class RangeFinderFactory {
	/**
	 * インスタンスのキャッシュ
	 */
	private static final RangeFinderFactory instance = new RangeFinderFactory();

	protected RangeFinderFactory() {
	}

	/**
	 * インスタンスを取得する
	 *
	 * @return Factoryのサービスインスタンス
	 */
	public static RangeFinderFactory getInstance() {
		return instance;
	}

	static Range createRange(int startIndex, int endIndex, int caretIndex,
			boolean toEnd, RangeType type) {
		// Both ends are inclusive. For span 4..7, a caret at 5 gives 4..7 with toEnd and 4..5
		// without it; a caret at 8 gives null.
		if (startIndex <= caretIndex && caretIndex <= endIndex) {
			if (toEnd) {
				return new Range(startIndex, endIndex, type);
			}
			return new Range(startIndex, caretIndex, type);
		}
		return null;
	}

	/**
	 * 型の範囲探索サービスを取得する
	 * @return 型の範囲探索サービス
	 */
	public RangeFinder createTypeFinder() {
		return new TypeRangeFinder();
	}

	/**
	 * メソッドの範囲探索サービスを取得する
	 * @return メソッドの範囲探索サービス
	 */
	public RangeFinder createMethodFinder() {
		return new MethodRangeFinder();
	}

	/**
	 * メッセージの範囲探索サービスを取得する
	 * @return メッセージの範囲探索サービス
	 */
	public RangeFinder createMessageFinder() {
		return new MessageRangeFinder();
	}
}
