package jp.norbeza.smartphone.fukuishimbun.service.response;

import java.util.Map;

/**
 * One tab of the tab menu; sub holds its child tabs keyed by string.
 */
public class TabMenu {

	private String name;

	private String image;

	private String url;

	private String type;

	private Map<String, TabMenu> sub;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getURL() {
		return url;
	}

	public String getType() {
		return type;
	}

	public Map<String, TabMenu> getSub() {
		return sub;
	}
}
