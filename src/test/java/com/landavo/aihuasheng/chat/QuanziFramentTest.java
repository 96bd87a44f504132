/*
 * Checks the conversations tab end to end. Two fresh accounts are created, the Ali password is
 * fetched from the backend and stored, and the other user's IM client sends two messages before
 * the app's helper is logged out. MainActivity then switches to fragment 2. That fragment must log
 * the app into IM as me, show a header row followed by one row for the conversation with the other
 * user, and open the chat screen for that uid when the row is tapped.
 */
package com.landavo.aihuasheng.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LiaoTianActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;

/** Job 88: the IM login and the recent conversations, opened by MainActivity.setFrament(2). */
@RunWith(RobolectricTestRunner.class)
public class QuanziFramentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logsInListsConversationsAndOpensOne() throws Exception {
		String other = TestSupport.loginNewUser(app)[0];
		// me is registered last, so its uid and token are the ones left in the app's preferences.
		String[] me = TestSupport.loginNewUser(app);
		// The Ali password as the backend hands it out.
		SPBiz.setAliPwd(app, TestSupport.get("https://app.example/apis/ali/credential", me[1])
				.getJSONObject("data").getString("credential"));
		YWIMKit otherKit = new YWIMKit();
		otherKit.getIMCore().login(other, "", LiaoTianActivityTest.NONE);
		YWMessageSender sender = otherKit.getConversationService().getConversationCreater()
				.createConversationIfNotExist(me[0]).getMessageSender();
		sender.sendMessage(YWMessageChannel.createTextMessage("你好"), 120L, LiaoTianActivityTest.NONE);
		sender.sendMessage(YWMessageChannel.createTextMessage("在吗"), 120L, LiaoTianActivityTest.NONE);
		// Logging the shared helper out makes the login checked below the one the fragment
		// performs itself.
		LoginSampleHelper.getInstance().loginOut_Sample();
		shadowOf(Looper.getMainLooper()).idle();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setFrament(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) main.findViewById(R.id.lv_quanzi_content);
		TestSupport.await(() -> lv.getAdapter() != null);
		assertTrue(ShadowToast.showedToast("ali登录成功"));
		assertEquals(me[0], LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId());
		// The IM login also records the user id in the preferences file named IMPrefsTools.
		assertEquals(me[0], app.getSharedPreferences("IMPrefsTools", 0).getString("userId", null));

		// The header, then one row per conversation with its latest text.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(other, ((TextView) row.findViewById(R.id.tv_item_zuijinhuihua_name)).getText().toString());
		// Two messages were sent in one conversation; the row shows only the latest, the second
		// one.
		assertEquals("在吗", ((TextView) row.findViewById(R.id.tv_item_zuijinhuihua_content)).getText().toString());

		// Position 1 skips the header row, so this is the conversation with the other user.
		lv.performItemClick(row, 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LiaoTianActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(other, next.getStringExtra("uid"));
	}
}
