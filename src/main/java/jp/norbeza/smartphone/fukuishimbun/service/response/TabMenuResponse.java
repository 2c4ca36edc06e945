/*
 * Holds a parsed response: a numeric result and a string-keyed map of TabMenu entries, read and
 * written through plain getters and setters.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.Map;

public class TabMenuResponse {

	private long result;

	private Map<String, TabMenu> data;

	public Map<String, TabMenu> getData() {
		return data;
	}

	public long getResult() {
		return result;
	}

	public void setData(Map<String, TabMenu> data) {
		this.data = data;
	}

	public void setResult(long result) {
		this.result = result;
	}
}
