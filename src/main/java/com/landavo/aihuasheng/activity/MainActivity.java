/*
 * Hosts the bottom navigation and swaps one fragment at a time into R.id.ll_content, with
 * selectedTab naming the highlighted tab. Tab 4 needs a stored token; without one LoginActivity is
 * started for result, and a successful result posts what 1 to the handler, which opens tab 4. A
 * logout broadcast posts what 2, which returns to tab 1. To move the highlight, the new tab's
 * pressed icon and color are set, setDra resets the tab still named by selectedTab, and only then
 * is selectedTab updated.
 */
package com.landavo.aihuasheng.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseFragmentActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.fragment.FaxianFrament;
import com.landavo.aihuasheng.fragment.GerenFrament;
import com.landavo.aihuasheng.fragment.GuangchangFrament;
import com.landavo.aihuasheng.fragment.QuanziFrament;

public class MainActivity extends BaseFragmentActivity {

	private TextView tvGuangchang, tvFaxian, tvGeren;

	/**
	 * Assigned only in initStatus; every fragment swap begins a fresh transaction from it.
	 */
	private FragmentManager manager;
	private FragmentTransaction transaction;
	Handler handler;
	/**
	 * Starts at 1 to match the fragment onCreate installs; onClick and the handler only ever set
	 * 1, 3 or 4.
	 */
	int selectedTab = 1;// 判断四个导航哪个被选中，1 2 3 4
	/**
	 * Guards against registering myReceiver twice across repeated onResume calls.
	 */
	private boolean registered;

	/**
	 * Posts what 2, so the switch back to tab 1 runs through the handler.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendMsg(handler, 2, 0, 0, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// manager is assigned only in initStatus, so this line needs initStatus to have run during
		// super.onCreate.
		transaction = manager.beginTransaction();
		GuangchangFrament f1 = new GuangchangFrament();
		transaction.replace(R.id.ll_content, f1);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main_guangchang:// 导航1的Textview
			if (selectedTab != 1) {
				setFrament(1);
				Drawable nav_up1 = getResources().getDrawable(
						R.drawable.main_guangchang_press);
				drawableChange(nav_up1, tvGuangchang);
				tvGuangchang.setTextColor(getResources().getColor(
						R.color.mainxuanzhong));
				// setDra resets the tab named by the old selectedTab, so it must be updated only after this
				// call; updating it first would un-highlight the new tab.
				setDra();
				selectedTab = 1;
			}
			break;
		case R.id.ll_main_faxian:// 导航3的Textview
			if (selectedTab != 3) {
				setFrament(3);
				Drawable nav_up3 = getResources().getDrawable(
						R.drawable.main_faxian_press);
				drawableChange(nav_up3, tvFaxian);
				tvFaxian.setTextColor(getResources().getColor(
						R.color.mainxuanzhong));
				setDra();
				selectedTab = 3;
			}
			break;
		case R.id.ll_main_geren:// 导航4的Textview
			if (selectedTab != 4) {
				String token = SPBiz.getToken(mContext);
				// A null or empty token counts as signed out; the tab stays unchanged until the
				// login result comes back.
				if (token == null || "".equals(token)) {
					Intent i = new Intent(MainActivity.this, LoginActivity.class);
					i.putExtra("where", "MainActivity");
					// Request code 1 is the only one onActivityResult acts on.
					startActivityForResult(i, 1);
					return;
				}
				setFrament(4);
				Drawable nav_up4 = getResources().getDrawable(
						R.drawable.main_wo_press);
				drawableChange(nav_up4, tvGeren);
				tvGeren.setTextColor(getResources().getColor(
						R.color.mainxuanzhong));
				setDra();
				selectedTab = 4;
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 1 moves to tab 4; cancelling the login keeps the
		// current tab.
		if (resultCode == RESULT_OK&& requestCode == 1) {
			Bundle extras = data.getExtras();
			String ok = extras.getString("ok");
			if (ok.equals(ok)) {
				sendMsg(handler, 1, 0, 0, null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets the icon and text color of the tab named by selectedTab; for any other value, such as
	 * 2, nothing changes.
	 */
	private void setDra() {
		if (selectedTab == 1) {
			Drawable nav_up1 = getResources().getDrawable(
					R.drawable.main_guangchang);
			drawableChange(nav_up1, tvGuangchang);
			tvGuangchang.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		} else if (selectedTab == 3) {
			Drawable nav_up3 = getResources().getDrawable(
					R.drawable.main_faxian);
			drawableChange(nav_up3, tvFaxian);
			tvFaxian.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		} else if (selectedTab == 4) {
			Drawable nav_up4 = getResources().getDrawable(R.drawable.main_wo);
			drawableChange(nav_up4, tvGeren);
			tvGeren.setTextColor(getResources().getColor(
					R.color.maintvweixuanzhong));
		}
	}

	private void drawableChange(Drawable db, TextView tv) {
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
		// its minimum size first; the icon sits above the text.
		db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
		tv.setCompoundDrawables(null, db, null, null);
	}

	/**
	 * 设置中间布局fragment
	 */
	public void setFrament(int f) {

		// Each call builds a new fragment instance and replaces the current one; values outside 1
		// to 4 do nothing.
		switch (f) {
		case 1:
			transaction = manager.beginTransaction();
			GuangchangFrament f1 = new GuangchangFrament();
			transaction.replace(R.id.ll_content, f1);
			transaction.commit();
			break;
		case 2:
			transaction = manager.beginTransaction();
			QuanziFrament f2 = new QuanziFrament();
			transaction.replace(R.id.ll_content, f2);
			transaction.commit();
			break;
		case 3:
			transaction = manager.beginTransaction();
			FaxianFrament f3 = new FaxianFrament();
			transaction.replace(R.id.ll_content, f3);
			transaction.commit();
			break;
		case 4:
			transaction = manager.beginTransaction();
			GerenFrament f4 = new GerenFrament();
			transaction.replace(R.id.ll_content, f4);
			transaction.commit();
			break;
		}
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ihuasheng.funnymoment.action.logout");
		// The highest priority puts this receiver first among ordered-broadcast receivers for the
		// logout action.
		filter.setPriority(Integer.MAX_VALUE);
		// Registered once, at the first onResume, and unregistered in onDestroy; it stays
		// registered while another screen is on top, which is when logout is sent.
		if (!registered) {
			mContext.registerReceiver(myReceiver, filter);
			registered = true;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only called after the first onResume has registered the receiver.
		this.mContext.unregisterReceiver(myReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initStatus() {
		manager = getSupportFragmentManager();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Same steps as clicking tab 4, run after the login result.
					setFrament(4);
					Drawable nav_up4 = getResources().getDrawable(
							R.drawable.main_wo_press);
					drawableChange(nav_up4, tvGeren);
					tvGeren.setTextColor(getResources().getColor(
							R.color.mainxuanzhong));
					setDra();
					selectedTab = 4;
					break;
				case 2:
					transaction = manager.beginTransaction();
					GuangchangFrament f1 = new GuangchangFrament();
					transaction.replace(R.id.ll_content, f1);
					// The logout broadcast can arrive after onSaveInstanceState while another
					// screen is on top; commit() would throw IllegalStateException then, while
					// commitAllowingStateLoss does not.
					transaction.commitAllowingStateLoss();
					// Tab 1 may already be the one selected, so the old tab is reset before tab 1
					// is highlighted.
					setDra();
					Drawable nav_up1 = getResources().getDrawable(
							R.drawable.main_guangchang_press);
					drawableChange(nav_up1, tvGuangchang);
					tvGuangchang.setTextColor(getResources().getColor(
							R.color.mainxuanzhong));
					selectedTab = 1;
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void setupView() {
		tvGuangchang = (TextView) findViewById(R.id.ll_main_guangchang);
		tvFaxian = (TextView) findViewById(R.id.ll_main_faxian);
		tvGeren = (TextView) findViewById(R.id.ll_main_geren);
	}

	@Override
	protected void addListener() {
		tvGeren.setOnClickListener(this);
		tvGuangchang.setOnClickListener(this);
		tvFaxian.setOnClickListener(this);

	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Back shows an exit confirmation, and confirming kills the process outright; every other
		// key goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mContext).setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("退出应用？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process at once, so no other activity or service of
							// the app survives the confirmation.
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
