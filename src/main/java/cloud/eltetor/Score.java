/*
 * Read-only holder of a user's integer score for an app, plus leaderboard name and data string; no
 * setters exist.
 */
package cloud.eltetor;

public class Score {
	private User user;
	private App app;
	private int score;
	private String leaderboard;
	private String data;
	
	public User getUser() { return user; }
	public App getApp() { return app; }
	public int getScore() { return score; }
	public String getData() { return data; }
	public String getLeaderboard() { return leaderboard; }
}
