/*
 * Runs a one-to-one chat screen for the conversation whose id arrives as the uid extra. initStatus
 * gets the conversation from the IM kit's conversation service and asks its message loader for
 * history. setupView gives the list an empty adapter, and addListener registers a push listener
 * that onDestroy removes; both use danliaoService, so initStatus must run first. History rows,
 * messages this user sent and pushed messages each become ZuiJinLiaotianEntity rows with a
 * minute-precision time. All of them are appended to the shared liaotianList, which backs the
 * adapter.
 */
package com.landavo.aihuasheng.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.adapter.LiaoTianAdapter;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;
import com.landavo.aihuasheng.entity.ZuiJinLiaotianEntity;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 聊天界面 */
public class LiaoTianActivity extends BaseActivity {

	private ListView lvContent;
	private TextView tvName, tvBack;
	private EditText etShurukuang;
	private Button btFasong;
	private LinearLayout llGengduo;
	/**
	 * Message loader of huihuijilu; its history callback fills the list.
	 */
	private YWMessageLoader xiaoxiJiazai;
	/**
	 * Conversation for uid; every sent message goes through its sender.
	 */
	private YWConversation huihuijilu;
	private String uid;
	private IYWConversationService danliaoService;
	private LiaoTianAdapter adapter;
	/**
	 * Scratch list rebuilt in each callback before its rows are appended to liaotianList.
	 */
	private ArrayList<ZuiJinLiaotianEntity> liaotianen;
	private LoginSampleHelper loginHelper;
	private ImageView ivGengduo;
	private int screenW;
	private IYWP2PPushListener pushListener;
	/**
	 * Rows in the order they were appended. History, sends and pushes all add here, and no path
	 * removes rows.
	 */
	private ArrayList<ZuiJinLiaotianEntity> liaotianList=new ArrayList<ZuiJinLiaotianEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_liaotian_back:
			finish();
			break;
		case R.id.iv_liaotian_gengduo:
			// Toggles the extra panel between GONE and VISIBLE; an INVISIBLE panel is left as it
			// is.
			if (llGengduo.getVisibility() == View.GONE) {
				llGengduo.setVisibility(View.VISIBLE);
			} else if (llGengduo.getVisibility() == View.VISIBLE) {
				llGengduo.setVisibility(View.GONE);
			}
			break;
		case R.id.bt_liaotian_fasong:
			String et = etShurukuang.getText().toString();
			// TextUtils.isEmpty only checks for empty text, so a message made only of spaces is
			// still sent.
			if(TextUtils.isEmpty(et)){
				T.showShort(mContext, "输入不能为空");
			}else{
				// Sending is asynchronous: the row is added only in onSuccess, so a failed send
				// leaves the list unchanged and only logs in onError.
				YWMessageSender yws=huihuijilu.getMessageSender();//获取消息发送者
				YWMessage text = YWMessageChannel.createTextMessage(et);//创建消息
				yws.sendMessage(text, 120L, new IWxCallback() {  
				    
				    @Override
				    public void onSuccess(Object... result) { 
				    	T.showShort(mContext, "评论成功");
				    	L.i("TAG", "评论成功");
				    	// A one-item list is built and then appended to liaotianList, so earlier
				    	// entries stay.
				    	liaotianen=new ArrayList<ZuiJinLiaotianEntity>();
				    	new ZuiJinLiaotianEntity();
				    	// result[0] is cast to the sent YWMessage. Its body, conversation id,
				    	// author and time fill the row the same way as for history and pushes.
				    	YWMessage msgs= (YWMessage) result[0];
				    	ZuiJinLiaotianEntity entity=new ZuiJinLiaotianEntity();
				    	entity.content=msgs.getMessageBody().getContent();
						entity.uid=msgs.getConversationId();
						entity.authorUid=msgs.getAuthorUserId();
						long time=msgs.getTimeInMillisecond();
						// The pattern drops seconds and formats in the device's default time zone.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date dt=new Date(time);
						String stringTime=sdf.format(dt);
						entity.time=stringTime;
						liaotianen.add(entity);
						liaotianList.addAll(liaotianen);
				    	adapter.setData(liaotianList);
				    	// Scrolls to the newest row; the list holds at least the row just added,
				    	// so the index is never negative.
				    	lvContent.setSelection(liaotianList.size() - 1);
				    }
				    @Override
				    /**回调返回的进度,int:进度值 */
				    public void onProgress(int progress) {  }
				    
				    @Override
				    public void onError(int code, String info) {  
				    	
				    	WxLog.w("TAG", " sendMessage错误码："+code+"  错误信息："+
				    info);
				    }
				});
			}
			
			break;
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_liao_tian);
	}

	@Override
	protected void initStatus() {
		loginHelper = LoginSampleHelper.getInstance();
		uid = getIntent().getStringExtra("uid");
		screenW = PhoneUtil.getScreenWidth(mContext);
		YWConversationCreater creater = new YWConversationCreater() {
			
			@Override
			public YWConversation createTribeConversation(long arg0) {
				return null;
			}
			
			@Override
			public YWConversation createConversationIfNotExist(IYWContact arg0) {
				return null;
			}
			
			@Override
			public YWConversation createConversationIfNotExist(String arg0) {
				return null;
			}
			
			@Override
			public YWConversation createConversation(EServiceContact arg0) {
				return null;
			}
		} ;
		creater.createConversationIfNotExist(uid);
		danliaoService = loginHelper.getIMKit().getConversationService(); // 获取服务
		// The uid extra is used directly as the conversation id; the sender, the loader and the
		// push filter all depend on it.
		huihuijilu = danliaoService.getConversationByConversationId(uid); // 获取会话
		xiaoxiJiazai = huihuijilu.getMessageLoader();
		xiaoxiJiazai.loadMessage(9, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				@SuppressWarnings("unchecked")
				List<YWMessage> jiluArr=(List<YWMessage>) result[0];
				liaotianen=new ArrayList<ZuiJinLiaotianEntity>();
				for (int i = 0; i < jiluArr.size(); i++) {
					ZuiJinLiaotianEntity entity=new ZuiJinLiaotianEntity();
					YWMessage msgs=jiluArr.get(i);
					entity.content=msgs.getMessageBody().getContent();
					entity.uid=msgs.getConversationId();
					entity.authorUid=msgs.getAuthorUserId();
					long time=msgs.getTimeInMillisecond();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date dt=new Date(time);
					String stringTime=sdf.format(dt);
					entity.time=stringTime;
					liaotianen.add(entity);
				}
				// Appended rather than replacing, so rows added by an earlier send or push stay
				// above the history.
				liaotianList.addAll(liaotianen);
				// A new adapter once history arrives; it shares liaotianList by reference with
				// later setData calls.
				adapter=new LiaoTianAdapter(mContext,screenW,liaotianList);
				lvContent.setAdapter(adapter);
			}
			
			@Override
			public void onProgress(int arg0) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				// On error the list keeps whatever rows it had, and only a log entry is written.
				WxLog.w("TAG", " loadMessage错误码："+code+"  错误信息："+
						info);
			}
		});
	}

	@Override
	protected void setupView() {
		tvBack = (TextView) findViewById(R.id.tv_liaotian_back);
		tvName = (TextView) findViewById(R.id.tv_liaotian_name);
		lvContent = (ListView) findViewById(R.id.lv_liaotian_content);
		etShurukuang = (EditText) findViewById(R.id.et_liaotian_shurukuang);
		btFasong = (Button) findViewById(R.id.bt_liaotian_fasong);
		ivGengduo = (ImageView) findViewById(R.id.iv_liaotian_gengduo);
		llGengduo = (LinearLayout) findViewById(R.id.ll_liaotian_gengduo);
		// Empty until history arrives, so a message sent or pushed before then has a list to join.
		adapter = new LiaoTianAdapter(mContext, screenW, liaotianList);
		lvContent.setAdapter(adapter);
	}

	@Override
	protected void addListener() {
		btFasong.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		ivGengduo.setOnClickListener(this);
		// 消息监听
		danliaoService.addP2PPushListener(pushListener = new IYWP2PPushListener() {
			/**
			 * @param message 收到的消息
			 * @param arg0 消息对应的联系人
			 */
			@Override
			public void onPushMessage(IYWContact arg0, YWMessage message) {
				// Only messages of this conversation belong in this list.
				if (!uid.equals(message.getConversationId())) {
					return;
				}
				// Builds the row the same way as the history and send paths.
				liaotianen=new ArrayList<ZuiJinLiaotianEntity>();
				ZuiJinLiaotianEntity entity=new ZuiJinLiaotianEntity();
				entity.content=message.getMessageBody().getContent();
				entity.uid=message.getConversationId();
				entity.authorUid=message.getAuthorUserId();
				long time=message.getTimeInMillisecond();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dt=new Date(time);
				String stringTime=sdf.format(dt);
				entity.time=stringTime;
				liaotianen.add(entity);
				liaotianList.addAll(liaotianen);
		    	adapter.setData(liaotianList);
		    	lvContent.setSelection(liaotianList.size() - 1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the views go away, so later pushes no longer touch this activity's
		// list; this needs danliaoService from initStatus.
		danliaoService.removeP2PPushListener(pushListener);
		super.onDestroy();
	}

}
