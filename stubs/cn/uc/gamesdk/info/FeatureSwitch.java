/* Stand-in for the UC game SDK, which no registry serves. */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	boolean payHistory;
	boolean logout;

	public FeatureSwitch(boolean payHistory, boolean logout) {
		this.payHistory = payHistory;
		this.logout = logout;
	}
}
