package com.fentavik.main;

/** The answer of account.verifySession: data is missing when the session is refused. */
public class SidInfoResponse {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String accountId;

		public String getAccountId() {
			return accountId;
		}
	}
}
