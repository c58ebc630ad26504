/* Stand-in for the UC game SDK, which no registry serves: the order that a payment made. */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private String orderId;

	public OrderInfo(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
