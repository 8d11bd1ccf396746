/*
 * Holds one jump target as a plain bean of getters and setters. Nothing is checked on set. Both
 * lists are raw, so their element types depend only on whoever fills them.
 */
package com.qihoo.gameunionforsdk;

import java.util.List;

/**
 * 详情：一种跳转：目标应用的包名、页面（或拉起整个应用）、参数与可用的版本范围
 */
public class Transfer {
	private boolean enable;
	private int type;
	private String componentName;
	private String packageName;
	private String intent;
	private List transferParams;
	private List ranges;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/** The intent action the target screen is started with. */
	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	/** The Params put into the intent; never null. */
	public List getTransferParams() {
		// When no list was set, this returns a new empty list each time, so adding to that result
		// is not kept. Otherwise it returns the stored list itself.
		return transferParams == null ? new java.util.ArrayList() : transferParams;
	}

	public void setTransferParams(List transferParams) {
		this.transferParams = transferParams;
	}

	public List getRanges() {
		// Unlike getTransferParams, this returns null when nothing was set.
		return ranges;
	}

	public void setRanges(List ranges) {
		this.ranges = ranges;
	}
}
