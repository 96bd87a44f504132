package com.landavo.aihuasheng.base;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the fragments: onCreateView runs initStatus, setContentView, setupView, addListener and
 * initData, in that order.
 */
public abstract class BaseFragment extends Fragment {

	/** The root view of every fragment that has one, to find nested pages when a parent goes. */
	private static final Map<View, Fragment> ROOTS = new WeakHashMap<View, Fragment>();

	protected RequestQueue mQueue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The queue is made only once; a fragment attached again keeps it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This runs before the view exists, so initStatus must not touch views.
		initStatus();
		View v = setContentView(inflater, container);
		// Registered so that a parent's removePages can find this fragment by its root. The weak
		// keys let entries go once a view is collected.
		ROOTS.put(v, this);
		setupView(v);
		addListener(v);
		initData();
		return v;
	}

	/**
	 * support-v4 r7 has no child fragment manager: nested pages go into the activity's manager,
	 * and onDestroyView removes them when this fragment itself is removed (a tab switch). On a
	 * configuration change the activity's manager restores them itself.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}

	@Override
	public void onDestroyView() {
		// Only when this fragment itself is removed. A view torn down for another reason keeps its
		// pages.
		if (isRemoving()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Nothing is committed when no page was found.
			if (removePages(getView(), ft)) {
				// onDestroyView can run after the state is saved, when a plain commit would throw.
				ft.commitAllowingStateLoss();
			}
		}
		// Pages are found before super, while getView still returns the whole tree.
		super.onDestroyView();
	}

	/** The pages below this fragment's view (r7 wraps that view, so its own root is met on the way). */
	private boolean removePages(View view, FragmentTransaction ft) {
		boolean removed = false;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Fragment page = ROOTS.get(group.getChildAt(i));
				if (page != null && page != this) {
					// The search stops at a page. That page is being removed too, so its own
					// onDestroyView removes the pages below it.
					ft.remove(page);
					removed = true;
				} else {
					removed |= removePages(group.getChildAt(i), ft);
				}
			}
		}
		return removed;
	}

	public abstract void initStatus();

	public abstract void initData();

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container);

	public abstract void setupView(View v);

	public abstract void addListener(View v);

	protected abstract String getPageName();

	public void sendMsg(Handler handler, int what, int arg1, int arg2, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}
}
