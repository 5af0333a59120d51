/*
 * Callback that receives the Candidate picked from a candidate list.
 */
package app.diagram;

/**
 * 候補リストの選択の通知を受け取るインターフェース。
 */
public interface CandidateSelectionListener {
	void onCandidateSelected(Candidate candidate);

}
