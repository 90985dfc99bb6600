/*
 * Picture work entry holding a user name, image links, an address and a description. equals
 * compares only id, which starts at -1, so two entries never given an id count as equal.
 */
package com.cmcc.nqweather.model;

/**
 * 美图作品数据模型
 */

public class MeituItem {
	public long id = -1;
	public String username;		//用户名
	public String thumbnailURL;	//缩略图
	public String bigUrl;		//大图地址
	public String turl;
	public String address;		//地址
	public String tips;			//作品描述
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof MeituItem) {
			MeituItem m = (MeituItem) o;
			if (this.id == m.id) {
				eq = true;
			}
		}

		return eq;
	}

}
