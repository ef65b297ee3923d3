package com.bramero.vwechat.util.newVersion.bean;

import java.io.Serializable;

/**
 * The version-check reply body: the newest version, where to download it, what it brings, whether
 * it is forced ("1") and the versions it was forced for.
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ver;
	private String url;
	private String descs;
	private String enforce;
	private String version_his;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescs() {
		return descs;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

	public String getEnforce() {
		return enforce;
	}

	public void setEnforce(String enforce) {
		this.enforce = enforce;
	}

	public String getVersion_his() {
		return version_his;
	}

	public void setVersion_his(String version_his) {
		this.version_his = version_his;
	}
}
