/* Stand-in for the UC game SDK, which no registry serves: what a payment asks for. */
package cn.uc.gamesdk.info;

public class PaymentInfo {
	String customInfo;
	int serverId;
	boolean allowContinuousPay;
	String roleId;
	String roleName;
	float amount;
	String transactionNumCP;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setTransactionNumCP(String transactionNumCP) {
		this.transactionNumCP = transactionNumCP;
	}

	@Override
	public String toString() {
		return "role " + roleId + " " + roleName + ", amount " + amount + ", order " + transactionNumCP
				+ ", server " + serverId + ", " + customInfo;
	}
}
