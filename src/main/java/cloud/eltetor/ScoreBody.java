/*
 * Package-private bundle of score, data string and method, set only by its constructor.
 */
package cloud.eltetor;

class ScoreBody {
	int score;
	String data;
	String method;

	public ScoreBody(int score, String data, String method) {
		this.score = score;
		this.data = data;
		this.method = method;
	}
}
