/*
 * Loads a discovery feed from one endpoint and shows it as a list of detail entries under a header
 * view that holds three topic labels, a "more topics" link, two hot-item panels and a search box.
 * getData sends the request, and its callbacks fill `tiny` and `list` before createHeadVP reads
 * `tiny` to build the header. A loading overlay stays up until the first response arrives, and a
 * network failure swaps it for an image that retries when tapped. `isLoading` lets only one
 * request run at a time. Pulling down re-fetches the whole feed; pulling up only closes the
 * refresh indicators.
 */
package com.landavo.aihuasheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.FaXianXiangqingActivity;
import com.landavo.aihuasheng.activity.GengduoFaxianActivity;
import com.landavo.aihuasheng.activity.SouSuoActivity;
import com.landavo.aihuasheng.activity.WodeGuanzhuActivity;
import com.landavo.aihuasheng.adapter.FaxianAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.entity.FaxianDetailEntity;
import com.landavo.aihuasheng.entity.FaxianTinyEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuatiFrament extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
  private Context context;
  private int ScreenWith;
  private FrameLayout flAnim;
  private ImageView ivAnimMove, ivFailMsg;
  private PullToRefreshView ptrf;
  /**
   * Set when a request is queued and cleared in both Volley callbacks; while true, getData refuses
   * to start another request.
   */
  private boolean isLoading = false;
  private ListView lvContent;
  private FaxianAdapter adapter;
  /**
   * Header currently attached to the list, kept so that the next successful load can detach it
   * before adding a fresh one.
   */
  private View headView;
  private TextView tvHuati1, tvHuati2, tvHuati3, tvHuatiGengduo;
  private RelativeLayout rlHuashiHot, rlZuopinHot;
  private EditText etSousuo;
  private ImageButton ibSousuo;
  private ArrayList<FaxianDetailEntity> temp;
  /**
   * Topic entries from the feed's second array; the header shows the first three, and
   * headTiaozhaun looks entries up by index.
   */
  private ArrayList<FaxianTinyEntity> tiny = new ArrayList<FaxianTinyEntity>();
  /**
   * Backing list handed to the adapter; it is cleared and refilled in place on each successful
   * load, never appended to.
   */
  private ArrayList<FaxianDetailEntity> list = new ArrayList<FaxianDetailEntity>();
  LayoutInflater inflater;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public void initStatus() {
    context = getActivity();
    inflater = LayoutInflater.from(context);
    // Passed to each new FaxianAdapter so it can size its rows to the screen.
    ScreenWith = PhoneUtil.getScreenWidth(context);
  }

  @Override
  public void initData() {
    // 显示动画
    flAnim.setVisibility(View.VISIBLE);
    ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
    getData(true);
  }

  @Override
  public void addListener(View v) {
    ivFailMsg.setOnClickListener(this);
    lvContent.setOnItemClickListener(this);
    lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
    ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

      @Override
      public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down reloads the whole feed without the overlay; if a request is already running,
        // getData only shows the busy toast.
        getData(false);
      }
    });
    ptrf.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
      @Override
      public void onFooterRefresh(PullToRefreshView view) {
        // A pull-up loads nothing here; it just stops both indicators so the footer does not stay
        // in its refreshing state.
        ptrf.onFooterRefreshComplete();
        ptrf.onHeaderRefreshComplete();
      }
    });
  }

  @Override
  public View setContentView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.activity_huati_frament, container, false);
  }

  @Override
  public void setupView(View v) {
    flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
    ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
    ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
    ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
    lvContent = (ListView) v.findViewById(R.id.lv_huashi_content);
    ptrf.onFooterVisible();
  }

  @Override
  protected String getPageName() {
    return null;
  }

  /**
   * Sends one GET for the feed, guarded by `isLoading`. On success it rebuilds both `tiny` and
   * `list`, replaces the header and installs a new adapter; on failure it keeps the current
   * content and shows the retry image.
   */
  private void getData(final boolean isDialogShow) {
    if (!isLoading) {
      isLoading = true;
      String url = "http://app.example/apis/explore";
      JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject obj) {
          // Cleared before any parsing, so a JSONException below still leaves the fragment able to
          // retry.
          isLoading = false;
          try {
            // The overlay is hidden only while its animation is attached, so a later refresh with
            // no running animation leaves visibility as it is.
            if (ivAnimMove.getAnimation() != null) {
              ivAnimMove.getAnimation().cancel();
              flAnim.setVisibility(View.GONE);
              ivFailMsg.setVisibility(View.GONE);
            }
            ptrf.onFooterRefreshComplete();
            ptrf.onHeaderRefreshComplete();

            // A missing "code" throws JSONException, which lands in the catch and shows the same
            // toast as a non-1 code.
            int code = obj.getInt("code");
            if (code != 1) {
              T.showShort(context, "获取数据失败，请重试");
            } else if (code == 1) {
              temp = new ArrayList<FaxianDetailEntity>();
              JSONObject o = obj.getJSONObject("data");
              JSONArray arr = o.getJSONArray("tags_detail");
              for (int i = 0; i < arr.length(); i++) {
                FaxianDetailEntity entity = new FaxianDetailEntity(arr.getJSONObject(i));
                temp.add(entity);
              }
              JSONArray arr2 = o.getJSONArray("tags_tiny");
              // Cleared just before refilling, so a failure while parsing the first array leaves
              // the previous topics intact.
              tiny.clear();
              for (int i = 0; i < arr2.length(); i++) {
                FaxianTinyEntity enti = new FaxianTinyEntity(arr2.getJSONObject(i));
                tiny.add(enti);
              }
              list.clear();
              list.addAll(temp);
              // Without this, each refresh would stack another header above the list.
              if (headView != null) {
                lvContent.removeHeaderView(headView);
              }
              adapter = new FaxianAdapter(context, ScreenWith, list);
              // The header goes in before setAdapter, which ListView required on older Android
              // versions before API 19.
              lvContent.addHeaderView(createHeadVP(lvContent));
              lvContent.setAdapter(adapter);
            }
          } catch (JSONException e) {
            T.showShort(context, "获取数据失败，请重试");
            e.printStackTrace();
          }
        }

      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
          isLoading = false;
          ptrf.onFooterRefreshComplete();
          ptrf.onHeaderRefreshComplete();
          T.showShort(context, "加载失败，请检查您的网络");
          if (ivAnimMove.getAnimation() != null) {
            ivAnimMove.getAnimation().cancel();
            flAnim.setVisibility(View.GONE);
          }
          // Shown even when the overlay was already hidden, so a failed pull-down also exposes the
          // retry image.
          ivFailMsg.setVisibility(View.VISIBLE);
        }
      });
      // mQueue is inherited from BaseFragment; Volley delivers the listeners on the main thread,
      // so they can touch views directly.
      mQueue.add(jsonObjReq);
    } else {
      T.showShort(context, "正在加载，请稍后在试");
    }

  }

  /**
   * Inflates the header, wires its click targets and records it in headView. If `tiny` has fewer
   * than three entries, get(2) throws, and the catch swaps in an empty View so the list still gets
   * a header.
   */
  protected View createHeadVP(ListView lv) {
    View view = null;
    try {
      view = inflater.inflate(R.layout.item_faxian_head, lv, false);
      headView = view;
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
      rlHuashiHot = (RelativeLayout) view.findViewById(R.id.rl_item_faxian_head_hot_huashi);
      rlZuopinHot = (RelativeLayout) view.findViewById(R.id.rl_item_faxian_head_hot_zuopin);
      etSousuo = (EditText) view.findViewById(R.id.et_item_faxian_head_hot_sousuo);
      ibSousuo = (ImageButton) view.findViewById(R.id.ib_item_faxian_head_hot_sousuo);
      tvHuati1 = (TextView) view.findViewById(R.id.tv_item_faxian_head_huati1);
      tvHuati2 = (TextView) view.findViewById(R.id.tv_item_faxian_head_huati2);
      tvHuati3 = (TextView) view.findViewById(R.id.tv_item_faxian_head_huati3);
      tvHuatiGengduo = (TextView) view.findViewById(R.id.tv_item_faxian_head_gengduohuati);

      tvHuati1.setText(tiny.get(0).name);
      tvHuati2.setText(tiny.get(1).name);
      tvHuati3.setText(tiny.get(2).name);

      tvHuati1.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          headTiaozhaun(0);
        }
      });
      tvHuati2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          headTiaozhaun(1);
        }
      });
      tvHuati3.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          headTiaozhaun(2);
        }
      });

      tvHuatiGengduo.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent i = new Intent(context, GengduoFaxianActivity.class);
          startActivity(i);
        }
      });
      rlZuopinHot.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent i = new Intent(context, FaXianXiangqingActivity.class);
          // The fixed id "remen" opens the detail screen in its hot-items mode instead of a
          // specific topic id.
          i.putExtra("id", "remen");
          startActivity(i);
        }
      });
      rlHuashiHot.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent i = new Intent(context, WodeGuanzhuActivity.class);
          i.putExtra("activity", "remen");
          startActivity(i);
        }
      });
      ibSousuo.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // A blank query stops here with a toast; any other text, spaces included, is passed to
          // SouSuoActivity unchanged.
          if (TextUtils.isEmpty(etSousuo.getText().toString())) {
            T.showShort(context, "输入不能为空");
          } else {
            Intent i = new Intent(context, SouSuoActivity.class);
            i.putExtra("content", etSousuo.getText().toString());
            context.startActivity(i);
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();

      // The fallback is still stored in headView so the next load removes it like a real header.
      view = new View(context);
      headView = view;
    }
    return view;
  }

  /**
   * Opens the detail screen for the topic at `index` in `tiny`, which was filled by the same load
   * that built the header.
   */
  public void headTiaozhaun(int index) {
    Intent i = new Intent(context, FaXianXiangqingActivity.class);
    i.putExtra("id", tiny.get(index).id);
    startActivity(i);
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    // Position 0 is the header view, so taps on it do nothing; for example, tapping position 3
    // opens list.get(2).
    if (position != 0) {
      // 减去列表头
      position = position - 1;
      Intent i = new Intent(context, FaXianXiangqingActivity.class);
      i.putExtra("id", list.get(position).id);
      startActivity(i);
    }
  }

  @Override
  public void onClick(View v) {
    // Only the retry image is handled; it restores the overlay and animation that getData's
    // success path then hides.
    switch (v.getId()) {
      case R.id.iv_fragment_fail_msg:
        ivFailMsg.setVisibility(View.GONE);
        flAnim.setVisibility(View.VISIBLE);
        ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
        getData(true);
        break;
    }
  }
}
