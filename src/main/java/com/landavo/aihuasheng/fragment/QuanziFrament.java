/*
 * Shows the user's recent IM conversations in a list with an inflated header row above them.
 * initStatus sets up the login helper and a Handler, and initData then either posts
 * DENGLU_CHENGGONG at once when the IM core already reports a successful login, or runs aliDenglu,
 * whose success callback posts the same message. The handler copies each conversation's latest
 * content and id into zuijin, adds the header and binds the adapter. initData depends on
 * initStatus having run first, because it uses loginHelper and handler.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LiaoTianActivity;
import com.landavo.aihuasheng.adapter.ZuiJinHuiHuaAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;
import com.landavo.aihuasheng.chatbiz.NotificationInitSampleHelper;
import com.landavo.aihuasheng.entity.ZuiJinLiaotianEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.List;

public class QuanziFrament extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Message code for a finished login; both login paths post it, and it is the only case the
	 * handler handles.
	 */
	private static final int DENGLU_CHENGGONG=1;
	private LoginSampleHelper loginHelper;
	 private Handler handler;
	// 存储登陆帐号密码的key.
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
	private int ScreenWith;
	/**
	 * Holds one entry per conversation in the order the conversation service returns them; entry i
	 * appears at ListView position i + 1 because the header takes position 0.
	 */
	private ArrayList<ZuiJinLiaotianEntity> zuijin = new ArrayList<>();
	private ListView lvContent;

	private Activity context;
	LayoutInflater inflater;
	private View headView;
	private List<YWConversation> zuijinHuihua;
	ZuiJinHuiHuaAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initStatus() {
		context = getActivity();

		inflater = LayoutInflater.from(context);
		loginHelper = LoginSampleHelper.getInstance();

		ScreenWith = PhoneUtil.getScreenWidth(context);
		// A Handler built with no arguments binds to the looper of the thread that runs
		// initStatus, so the list is filled on that thread even when the message comes from the
		// login callback.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case DENGLU_CHENGGONG:
					// With no conversations, the loop adds nothing and the list shows only the
					// header over an empty adapter.
					zuijinHuihua = loginHelper.getIMKit().getConversationService().getConversationList();
					for (int i = 0; i < zuijinHuihua.size(); i++) {
						ZuiJinLiaotianEntity data =  new ZuiJinLiaotianEntity();
					data.content=zuijinHuihua.get(i).getLatestContent();
					data.uid=zuijinHuihua.get(i).getConversationId();
					zuijin.add(data);
					}
					// The header is added before setAdapter, which older platform versions require
					// for header views.
					lvContent.addHeaderView(createHeadVP(lvContent));
					adapter = new ZuiJinHuiHuaAdapter(context, ScreenWith,
							zuijin);
					lvContent.setAdapter(adapter);
					
					break;
				}

			}
		};
	}

	@Override
	public void initData() {
		
		
		if (loginHelper.getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
			L.i("TAG", "登录zhong");
			sendMsg(handler, DENGLU_CHENGGONG, 0, 0, null);
		} else {
			// Any state other than success, including a login still in progress, goes through a
			// fresh logout and login.
			aliDenglu();
		}
		
		

	}

	@Override
	public void addListener(View v) {
		lvContent.setOnItemClickListener(this);
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container) {

		return inflater.inflate(R.layout.activity_saishi_frament, container,
				false);
	}

	@Override
	public void setupView(View v) {
		lvContent = (ListView) v.findViewById(R.id.lv_quanzi_content);

	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Starts notifications, ends any existing IM session and logs in with the uid and password
	 * read from SPBiz. On success it saves them through IMPrefsTools under USER_ID and PASSWORD
	 * and posts DENGLU_CHENGGONG. On error it only logs the code and info, so the list stays
	 * unfilled.
	 */
	public void aliDenglu(){
		NotificationInitSampleHelper.init();
		loginHelper.loginOut_Sample();
		loginHelper.login_Sample(SPBiz.getUid(context), SPBiz.getAliPwd(context), new IWxCallback() {
			
			@Override
			public void onSuccess(Object... arg0) {

				   saveIdPasswordToLocal(SPBiz.getUid(context), SPBiz.getAliPwd(context));
			       T.showShort(context, "ali登录成功");
			    	sendMsg(handler, DENGLU_CHENGGONG, 0, 0, null);
			}
			
			@Override
			public void onProgress(int arg0) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				WxLog.w("TAG", "登录失败 错误码：" + code + "  错误信息：" + info);
		
			}
		});
		
	}
	/**
     * 保存帐号密码到本地
     *
     * @param id
     * @param password
     */
    private void saveIdPasswordToLocal(final String id, final String password) {
        IMPrefsTools.setStringPrefs(context, USER_ID, id);
        IMPrefsTools.setStringPrefs(context, PASSWORD, password);
    }
	/**
	 * 最近会话的头view
	 * 
	 * @return
	 */

	protected View createHeadVP(final ListView lv) {
		View view;
		try {
			view = inflater.inflate(R.layout.item_quanzi_head, lv, false);
			headView = view;
			// Rows inside a ListView need AbsListView.LayoutParams, so the inflated header's
			// params are replaced.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

			TextView tvDongtai = (TextView) view.findViewById(R.id.tv_quanzi_dongtai);
			TextView tvHaoyou = (TextView) view.findViewById(R.id.tv_quanzi_haoyou);

			tvDongtai.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			tvHaoyou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// When inflation fails, an empty View takes its place so that position 0 is still a
			// header row and the offset used in onItemClick stays valid.
			view = new View(context);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 is the header and is ignored; any other position maps to zuijin at position -
		// 1. For example, tapping position 3 opens the conversation stored at zuijin index 2,
		// passing its id as "uid".
		if(position!=0){
		ZuiJinLiaotianEntity liaotian = zuijin.get(position-1);
		  String target=	liaotian.uid;
		    Intent i = new Intent(context, LiaoTianActivity.class);
    		i.putExtra("uid", target);

    		startActivity(i);
		}
		
		
		
	}
}
