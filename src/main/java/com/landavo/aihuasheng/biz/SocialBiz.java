/*
 * Shares a ShareBean to QQ, QZone or Sina Weibo through ShareSDK, and starts a web login on a
 * given platform. Each share method builds that platform's ShareParams from the bean, with text
 * from setContent, and calls share on the platform fetched from ShareSDK. The two-argument share
 * methods report results to the caller's listener. A null listener, or the one-argument overloads,
 * route results to this object instead, and its callbacks post a bare WHAT_CANCEL, WHAT_COMPLETE
 * or WHAT_ERROR message to the handler given at construction. Create the object before any share,
 * since its constructor initialises ShareSDK.
 */
package com.landavo.aihuasheng.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.landavo.aihuasheng.entity.ShareBean;

import java.util.HashMap;

public class SocialBiz implements PlatformActionListener
{
	public final static int TYPE_QQ = 1;// 分享到QQ好友
	public final static int TYPE_QZONE = 2;// 分享到QZone
	public final static int TYPE_SINA = 3;// 分享到新浪微博
	public final static int TYPE_WX = 6;// 微信好友
	public final static int TYPE_WXM = 7;// 微信朋友圈
	/**
	 * Message.what codes posted by onCancel, onComplete and onError; no other message field is
	 * set, so the code is all the handler receives.
	 */
	public static final int WHAT_CANCEL = 7000;
	public static final int WHAT_COMPLETE = 7001;
	public static final int WHAT_ERROR = 7002;
	
	/**
	 * Both are fixed at construction: the context is used to fetch platforms, and the handler
	 * receives the callback messages.
	 */
	Context context;
	Handler handler;
		
	public SocialBiz(Context context,Handler handler)
	{
		// ShareSDK is initialised here, so every share or login made through this object follows
		// SDK setup; the connect timeout is set to 10000 and the read timeout to 30000.
		ShareSDK.initSDK(context);
		ShareSDK.setConnTimeout(10000);
		ShareSDK.setReadTimeout(30000);
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Drops any stored account first, so the user is always asked to log in again. With SSO off,
	 * the web page login is used, and showUser(null) fetches the user's info. Results go to the
	 * given listener, not to this object.
	 */
	public void authorize(Platform plat,PlatformActionListener listener) {
		// 1. 删除已存在的授权账号，以便重新授权
		plat.removeAccount();
		
		// 设置登录的监听器
		plat.setPlatformActionListener(listener);
				
		// 2. 授权方式
		// true：客户端SSO登录
		// false：网页(手机网页)登录
		plat.SSOSetting(false);
		
		// 3. 登录并获取用户信息
		plat.showUser(null);
	
	}
	
	@Override
	public void onCancel(Platform arg0, int arg1)
	{
		// The platform and action code are ignored, so only WHAT_CANCEL reaches the handler.
		Message msg = handler.obtainMessage();
		msg.what = WHAT_CANCEL;
		msg.sendToTarget();
	}
	
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
	{
		// The result map is not forwarded, so the handler learns only that the action completed.
		Message msg = handler.obtainMessage();
		msg.what = WHAT_COMPLETE;
		msg.sendToTarget();
	}
	
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2)
	{
		// The Throwable is dropped, so the handler gets only WHAT_ERROR.
		Message msg = handler.obtainMessage();
		msg.what = WHAT_ERROR;
		msg.sendToTarget();
	}
	
	public void shareByQQ(ShareBean sb,PlatformActionListener listener)
	{
		// A null listener falls back to the one-argument overload, which reports through this
		// object's handler.
		if(listener==null){
			shareByQQ(sb);
			
		}else{
			QQ.ShareParams qqSP = new QQ.ShareParams();
			qqSP.title = sb.title;
			qqSP.titleUrl = sb.titleUrl;
			qqSP.text = setContent(sb.content, sb.titleUrl);
			qqSP.imageUrl = sb.imageUrl;
			Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
			qq.setPlatformActionListener(listener); // 设置分享事件回调
			qq.share(qqSP);
		}
	}

	
	/**
	 * Builds the share text. Trimmed content longer than 40 chars is cut to its first 40 plus
	 * "...", and null or blank content is replaced by the fixed default text. Then url is
	 * appended. Example: 50-char content gives its first 40 chars, then "...", then the url.
	 */
	private static String setContent(String content, String url)
	{
		String shareContent = "花生+";
		if (content != null && !"".equals(content.trim()))
		{
			shareContent = content.trim();
			if (shareContent.length() > 40)
			{
				shareContent = shareContent.substring(0, 40) + "...";// 内容最多保留40字
			}
		}
		// No separator is put between the text and the url.
		return shareContent + url;
	}
	
	/**
	 * 分享到QQ好友，图片使用网络地址imageUrl
	 */
	public void shareByQQ(ShareBean sb)
	{
		QQ.ShareParams qqSP = new QQ.ShareParams();
		qqSP.title = sb.title;
		qqSP.titleUrl = sb.titleUrl;
		qqSP.text = setContent(sb.content, sb.titleUrl);
		qqSP.imageUrl = sb.imageUrl;
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		// This object's callbacks turn the result into a handler message.
		qq.setPlatformActionListener(this); // 设置分享事件回调
		qq.share(qqSP);
	}
	
	public void shareByQZONE(ShareBean sb,PlatformActionListener listener)
	{
		if(listener==null){
			shareByQZONE(sb);
			
		}else{
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.title = sb.title;
			sp.titleUrl = sb.titleUrl; // 标题的超链接
			sp.text = setContent(sb.content, sb.titleUrl);
			sp.imageUrl = sb.imageUrl;
			// Only QZone also takes a site name and site link, taken from the bean's appName and
			// url.
			sp.site = sb.appName;
			sp.siteUrl = sb.url;
			Platform qzone = ShareSDK.getPlatform (context, QZone.NAME);
			qzone.setPlatformActionListener(listener); // 设置分享事件回调
			// 执行图文分享
			qzone.share(sp);
		}
	}
	
	public void shareByQZONE(ShareBean sb)
	{
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.title = sb.title;
		sp.titleUrl = sb.titleUrl; // 标题的超链接
		sp.text = setContent(sb.content, sb.titleUrl);
		sp.imageUrl = sb.imageUrl;
		
		sp.site = sb.appName;
		sp.siteUrl = sb.url;
		Platform qzone = ShareSDK.getPlatform (context, QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		qzone.share(sp);
	}
		
	public void shareBySINA(ShareBean sb)
	{
		// Sina gets only an image url and the text, with no title fields, though titleUrl still
		// ends the text through setContent.
		SinaWeibo.ShareParams sinaSP = new SinaWeibo.ShareParams();
		sinaSP.imageUrl = sb.imageUrl;
		sinaSP.text = setContent(sb.content, sb.titleUrl);
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		sina.setPlatformActionListener(this); // 设置分享事件回调
		sina.share(sinaSP);
	}

	
	public void shareBySINA(ShareBean sb,PlatformActionListener listener)
	{
		if(listener==null){
			shareBySINA(sb);
			
		}else{
			SinaWeibo.ShareParams sinaSP = new SinaWeibo.ShareParams();
			sinaSP.imageUrl = sb.imageUrl;
			sinaSP.text = setContent(sb.content, sb.titleUrl);
			Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			sina.setPlatformActionListener(listener); // 设置分享事件回调
			sina.share(sinaSP);
		}
	}
}
