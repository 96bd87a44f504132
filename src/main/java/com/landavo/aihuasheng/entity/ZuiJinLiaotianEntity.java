/*
 * Plain holder for a recent chat item. It has no parsing of its own, and its public fields are set
 * directly.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

public class ZuiJinLiaotianEntity implements Serializable {
	// 7位id
	public String uid;
	// 时间
	public String time;
	// 作者uid
	public String authorUid;
	// 作者昵称
	public String name;
	// 评论内容
	public String content;
}
