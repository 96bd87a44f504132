/*
 * Drives the chat screen against the stub IM service. Each test registers two fresh accounts, logs
 * a second IM client in as the other user, and logs the app's shared IM helper in as me, so
 * messages the other client sends land in the conversation the activity opens for the other user's
 * uid. Tests then read rows straight from the list's adapter, building each row view on demand,
 * and compare its text and view type. setUp logs the helper out before logging it in, so each test
 * starts from a login as the current me.
 */
package com.landavo.aihuasheng.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LiaoTianActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;

/** Job 89: a chat with another user. Mine on the right (view type 0), theirs on the left (type 1). */
@RunWith(RobolectricTestRunner.class)
public class LiaoTianActivityTest {

	/**
	 * Callback that ignores every result. The tests check sends and logins by other means, such as
	 * the list contents or the other side's latest message.
	 */
	static final IWxCallback NONE = new IWxCallback() {
		public void onSuccess(Object... result) {
		}

		public void onProgress(int progress) {
		}

		public void onError(int code, String info) {
		}
	};

	private final Application app = RuntimeEnvironment.getApplication();
	private String me, other;
	/** The other user's own chat client. */
	private YWIMKit otherKit;

	@Before
	public void setUp() throws Exception {
		// The other user is registered first. loginNewUser stores each uid and token in the app's
		// preferences, so the second call leaves me as the stored login.
		other = TestSupport.loginNewUser(app)[0];
		me = TestSupport.loginNewUser(app)[0];
		otherKit = new YWIMKit();
		otherKit.getIMCore().login(other, "", NONE);
		// The app is logged in to IM (QuanziFrament) before it opens a chat.
		LoginSampleHelper.getInstance().loginOut_Sample();
		LoginSampleHelper.getInstance().login_Sample(me, SPBiz.getAliPwd(app), NONE);
		// Idling delivers the IM login callbacks that were posted to the paused main looper before
		// any test opens the chat.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private YWConversation otherSide() {
		// The conversation with me as the other user's client sees it; both sending and reading
		// its latest content go through it.
		return otherKit.getConversationService().getConversationCreater().createConversationIfNotExist(me);
	}

	private void otherSends(String text) {
		// The idle after each send lets the app's client take the message in before the next step
		// runs.
		otherSide().getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120L, NONE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LiaoTianActivity open() throws Exception {
		Intent i = new Intent(app, LiaoTianActivity.class);
		i.putExtra("uid", other);
		LiaoTianActivity a = Robolectric.buildActivity(LiaoTianActivity.class, i).setup().get();
		// setup() runs the lifecycle through resume, but the history arrives later, so the
		// activity is returned only once the list has an adapter.
		TestSupport.await(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(LiaoTianActivity a) {
		return (ListView) a.findViewById(R.id.lv_liaotian_content);
	}

	private static String text(LiaoTianActivity a, int position) {
		ListView lv = list(a);
		// getView with a null convertView inflates a fresh row, so the text can be read without
		// the list having laid anything out.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_liaotian_content_content))
				.getText().toString();
	}

	@Test
	public void showsTheLastNineMessages() throws Exception {
		for (int n = 1; n <= 10; n++) {
			otherSends("消息" + n);
		}
		LiaoTianActivity a = open();
		ListAdapter adapter = list(a).getAdapter();
		// Ten were sent and nine are shown. Message 1 is dropped, so position 0 holds message 2
		// and position 8, the newest, holds message 10; it came from the other user, hence view
		// type 1.
		assertEquals(9, adapter.getCount());
		assertEquals("消息2", text(a, 0));
		assertEquals("消息10", text(a, 8));
		assertEquals(1, adapter.getItemViewType(8));
	}

	@Test
	public void sendsATextThatShowsOnTheRight() throws Exception {
		otherSends("你好");
		LiaoTianActivity a = open();
		EditText et = (EditText) a.findViewById(R.id.et_liaotian_shurukuang);
		// An empty input box is refused with a toast before anything is sent.
		a.findViewById(R.id.bt_liaotian_fasong).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

		et.setText("你好呀");
		a.findViewById(R.id.bt_liaotian_fasong).performClick();
		// My message appears after the other user's greeting, at position 1, once the send
		// completes.
		TestSupport.await(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("你好呀", text(a, 1));
		assertEquals(0, list(a).getAdapter().getItemViewType(1));
		// The other user has it.
		assertEquals("你好呀", otherSide().getLatestContent());
	}

	@Test
	public void showsAMessagePushedByTheOtherUser() throws Exception {
		otherSends("你好");
		LiaoTianActivity a = open();
		// This is sent after the chat is open, so it has to reach the list as a push rather than
		// through the history load.
		otherSends("在吗");
		TestSupport.await(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("在吗", text(a, 1));
		assertEquals(1, list(a).getAdapter().getItemViewType(1));
	}

	@Test
	public void pushesShowOnlyInTheirOwnChatWhileItIsOpen() throws Exception {
		otherSends("你好");
		Intent i = new Intent(app, LiaoTianActivity.class);
		i.putExtra("uid", other);
		// Builds the controller here, unlike open(), so the activity can later be driven through
		// pause, stop and destroy.
		ActivityController<LiaoTianActivity> c = Robolectric.buildActivity(LiaoTianActivity.class, i).setup();
		LiaoTianActivity a = c.get();
		TestSupport.await(() -> list(a).getAdapter().getCount() == 1);

		// A third user writes to me: that message belongs to another conversation.
		YWIMKit thirdKit = new YWIMKit();
		thirdKit.getIMCore().login(TestSupport.newAccount(), "", NONE);
		thirdKit.getConversationService().getConversationCreater().createConversationIfNotExist(me)
				.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("陌生人"), 120L, NONE);
		// The message belongs to a different conversation; idling for a while and finding the
		// count unchanged shows it was not added here.
		TestSupport.idleFor(100);
		assertEquals(1, list(a).getAdapter().getCount());

		// Once the chat is closed, it no longer takes pushes.
		c.pause().stop().destroy();
		// After destroy, a new message from the other user must leave the destroyed activity's
		// list at one row.
		otherSends("在吗");
		assertEquals(1, list(a).getAdapter().getCount());
	}
}
