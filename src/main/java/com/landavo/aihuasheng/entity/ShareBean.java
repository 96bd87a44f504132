/*
 * Carries the title, links, text and image that SocialBiz turns into share parameters, with
 * appName preset to a fixed name.
 */
package com.landavo.aihuasheng.entity;

import java.io.Serializable;

public class ShareBean implements Serializable
{
	public String title;
	public String titleUrl;
	public String content;
	public String imagePath;
	public String imageUrl;
	public String url;
	public String appName = "花生+";
	public String siteUrl;
	
	/**
	 * Copies title, introduction, image and share_url from a PicXQEntity; a null bean yields a
	 * bean with only appName set.
	 */
	public static ShareBean getInstance(PicXQEntity bean)
	{
		ShareBean sb = new ShareBean();
		if (bean != null)
		{
			sb.title = bean.title;
			sb.content = bean.introduction;
			sb.titleUrl = bean.share_url;
			// Only titleUrl is cleared when share_url is the text "null"; url and siteUrl copy it
			// as it is.
			if("null".equals(sb.titleUrl)){
				sb.titleUrl = "";
			}
			sb.imageUrl = bean.pic_url;
			sb.url = bean.share_url;
			sb.siteUrl = bean.share_url;
		}
		return sb;
	}
}
