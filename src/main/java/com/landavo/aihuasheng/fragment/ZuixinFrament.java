/*
 * Shows a paged list of pictures for the `uid` taken from the host activity's intent, fetched with
 * Volley from a JSON endpoint and shown in a ListView through GuangZhuAdapter. The first load runs
 * with a spinning loading overlay. Pulling the header reloads from page 1, and pulling the footer
 * or scrolling to the bottom appends the next page. The fields `page`, `list` and `isLoading` are
 * shared by every path: `isLoading` rejects a second request while one is in flight, and `page`
 * advances only after a successful response. A failed request shows a tappable image that retries
 * the load.
 */
package com.landavo.aihuasheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.adapter.GuangZhuAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZuixinFrament extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    private PullToRefreshView ptrf;
    private FrameLayout flAnim;
    private ImageView ivFailMsg;
    private Activity context;
    private TextView tvZanwu;
    private ListView lvContent;
    private ImageView ivAnimMove;//中间转动的加载图像
    /**
     * Next page to request. It starts at 1, is reset to 1 by a header refresh and goes up by one
     * after each successful response.
     */
    private int page=1;
    GuangZhuAdapter adapter;
    private ArrayList<GuangZhuEntity> temp;
    /**
     * Accumulated rows across pages. The adapter is built on this list, and `onItemClick` indexes
     * it by row position.
     */
    private ArrayList<GuangZhuEntity> list =new ArrayList<>();
    /**
     * Set before a request is queued and cleared in both the success and error callbacks, so at
     * most one request runs at a time.
     */
    private boolean isLoading=false;//是否在请求网络
    private String uid;
    @Override
    public void initStatus() {
        context = getActivity();
        // `getData` puts this value into the request path, so it must be read before any load
        // starts.
        uid = context.getIntent().getStringExtra("uid");
    }

    @Override
    public void initData() {
        flAnim.setVisibility(View.VISIBLE);
        ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,R.anim.loading_roll));
        getData(true);
    }

    @Override
    public void addListener(View v) {
        ivFailMsg.setOnClickListener(this);
        lvContent.setOnItemClickListener(this);
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more starts only once scrolling stops with the last row visible.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
                    ptrf.footerRefreshing();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        ptrf.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The page is reset only when no request is running; otherwise `getData` just
                // shows its busy message and returns.
                if(!isLoading){
                    page=1;
                }
                getData(false);
            }
        });
        ptrf.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getData(false);
            }
        });
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_top_frament, container, false);
    }

    @Override
    public void setupView(View v) {
        flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
        ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
        tvZanwu = (TextView) v.findViewById(R.id.tv_top_frament_zanwu);
        ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
        ptrf = (PullToRefreshView) v.findViewById(R.id.ptrf);
        lvContent = (ListView) v.findViewById(R.id.lv_top_content);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * 获取网络数据
     */
    private void getData(final boolean isDialogShow) {
        if(isLoading){
            T.showShort(context,"正在加载，请稍后在试");
            return;
        }else {
            isLoading=true;
        }
        // Page 1 is the first page, and results are ordered by creation date.
        String url="https://pictures.example/apis/competition/"+uid+"/pictures?page="+page+"&order_by=date_create";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject obj) {
                isLoading=false;
                try {
                    // The overlay is hidden only when the loading animation is still attached,
                    // which is the case for the first load or a retry, not for a pull refresh.
                    if(ivAnimMove.getAnimation()!=null){
                        ivAnimMove.getAnimation().cancel();
                        flAnim.setVisibility(View.GONE);
                        ivFailMsg.setVisibility(View.GONE);
                    }
                    // Both pull indicators are closed, because the same callback serves header and
                    // footer refreshes.
                    ptrf.onFooterRefreshComplete();
                    ptrf.onHeaderRefreshComplete();
                    int code=obj.getInt("code");
                    if(code!=1){
                        T.showShort(context,"获取数据失败，请重试");
                    }else if(code==1){
                        JSONObject o = obj.getJSONObject("data");
                        temp = new ArrayList<>();
                        JSONArray arr = o.getJSONArray("pictures");
                        for (int i = 0; i < arr.length(); i++) {
                            GuangZhuEntity entity = new GuangZhuEntity(arr.getJSONObject(i));
                            temp.add(entity);
                        }
                        // Page 1 replaces the rows and builds a fresh adapter, while later pages
                        // append to the existing list. For example, if page 1 returns 10 pictures,
                        // `list` holds 10 and `page` becomes 2. If page 2 then returns 5, `list`
                        // holds 15 and `page` becomes 3.
                        if(page==1){
                            list.clear();
                            list.addAll(temp);
                            adapter=new GuangZhuAdapter(context,PhoneUtil.getScreenWidth(context),list,mQueue);
                            lvContent.setAdapter(adapter);
                        }else {
                            list.addAll(temp);
                            adapter.setData(list);
                        }
                        // The empty message appears only when the whole accumulated list is empty,
                        // not when a later page returns nothing.
                        if(list.size()==0){
                            tvZanwu.setVisibility(View.VISIBLE);
                        }else {
                            tvZanwu.setVisibility(View.GONE);
                        }
                        // A page that returns no pictures still advances the counter, so the next
                        // footer load asks for the page after it.
                        page++;
                    }
                } catch (Exception e) {
                    T.showShort(context,"获取数据失败，请重试");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading=false;
                if(ivAnimMove.getAnimation()!=null){
                    ivAnimMove.getAnimation().cancel();
                    flAnim.setVisibility(View.GONE);
                }
                // The retry image is shown after any network error. Tapping it goes through
                // `onClick`, which restarts the overlay and requests the current `page` again.
                ivFailMsg.setVisibility(View.VISIBLE);
                ptrf.onFooterRefreshComplete();
                ptrf.onHeaderRefreshComplete();
                T.showShort(context,"加载失败，请检查您的网络");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<String,String>();
                // Every request carries the stored token in a `token` header.
                headers.put("token", SPBiz.getToken(context));
                return headers;
            }
        };
        mQueue.add(jsonObjReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_fail_msg://点此重新加载
                ivFailMsg.setVisibility(View.GONE);
                flAnim.setVisibility(View.VISIBLE);
                ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context,R.anim.loading_roll));
                getData(true);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps straight into `list`, because the adapter shows that same list
        // with no header rows added.
        GuangZhuEntity entity = list.get(position);
        Intent i=new Intent(context,PicXiangqingActivity.class);
        i.putExtra("uid",entity.uid);
        startActivity(i);
    }
}
