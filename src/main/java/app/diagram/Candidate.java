package app.diagram;

/**
 * 設定候補の設定値
 */
public class Candidate {
	/**
	 * 設定候補名称
	 */
	private String name;
	/**
	 * 設定値の説明
	 */
	private String description;
	/**
	 * 設定値の元情報
	 */
	private Object data;

	/**
	 * コンストラクタ
	 */
	public Candidate() {
	}

	/**
	 * コンストラクタ
	 * @param name 名称
	 * @param description 説明
	 */
	public Candidate(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * コンストラクタ
	 * @param name 名称
	 * @param description 説明
	 * @param data 値
	 */
	public <T> Candidate(String name, String description, T data) {
		this.name = name;
		this.description = description;
		this.data = data;
	}

	/**
	 * 名前の取得
	 * @return 候補リストの名前
	 */
	public String getName() {
		return name;
	}

	/**
	 * 名前の設定
	 * @param name 候補リストの名前
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 候補リストの説明の取得
	 * @return 候補リストの説明
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 候補リストの説明の設定
	 * @param description 候補リストの説明
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 値の保存
	 * @param data 値
	 */
	public <T> void setData(T data) {
		this.data = data;
	}

	/**
	 * 値の取得
	 * @return 値
	 */
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		return (T)data;
	}

	@Override
	public String toString() {
		return String.format("%s - %s", name, description);
	}

	/**
	 * Equality compares the "name - description" strings, so data is ignored and a String "a - b"
	 * equals Candidate("a","b"); hashCode is not overridden.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Null name or description print as "null", so a null field matches the literal text
		// "null".
		return obj.toString().equals(this.toString());
	}
}
