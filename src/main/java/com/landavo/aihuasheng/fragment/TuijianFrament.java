/*
 * Shows the recommendation page: a banner carousel with dot indicators, a horizontal list of
 * picks, a picture grid and a grid of users, and each item opens a detail screen when tapped.
 * Content first comes from a JSON string cached through SPBiz (getLocalData, run from initData).
 * It then comes from a Volley request sent on every onResume (getData), which overwrites the cache
 * and either builds the adapters or, once islock is set, pushes the new lists into the existing
 * ones. initStatus and setupView must run before initData, because getLocalData uses the context,
 * screenW and views they set. The carousel turns on its own: a single-thread scheduler started by
 * ses posts a message every four seconds to a main-thread handler, skipped while the user drags,
 * and onPageSelected keeps currentItem and the highlighted dot in step.
 */
package com.landavo.aihuasheng.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.GengDuoHuaShiActivity;
import com.landavo.aihuasheng.activity.GengduoActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.adapter.CarouselAdapter;
import com.landavo.aihuasheng.adapter.JingxuanAdapter;
import com.landavo.aihuasheng.adapter.TuiJianAdapter;
import com.landavo.aihuasheng.adapter.TuiJianHuashiAdapter;
import com.landavo.aihuasheng.base.BaseFragment;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.TJBannersEntity;
import com.landavo.aihuasheng.entity.TJPicturesEntity;
import com.landavo.aihuasheng.entity.TuiJianEntity;
import com.landavo.aihuasheng.entity.TuiJianHuaShiEntity;
import com.landavo.aihuasheng.ui.ChildViewPager;
import com.landavo.aihuasheng.ui.HorizontalListView;
import com.landavo.aihuasheng.ui.MyGridView;
import com.landavo.aihuasheng.util.PhoneUtil;
import com.landavo.aihuasheng.util.T;
import com.landavo.aihuasheng.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Handles clicks for the retry image and the two "more" links registered in addListener; the grid,
 * list and pager listeners are anonymous or inner classes.
 */
public class TuijianFrament extends BaseFragment implements View.OnClickListener {

    Context context;
    private ChildViewPager headVP;
    private CarouselAdapter headAdapter;
    private GridView gvHuashiContent;
    private TextView tvGengduo;
    private TextView tvRenmen;
    private MyGridView gvContent;
    private TuiJianAdapter adapter;
    private TuiJianHuashiAdapter huahsiAdapter;
    /**
     * Backs the picture grid, and item clicks index into it, so it is reassigned together with
     * adapter.setData to keep positions aligned with what is shown.
     */
    private ArrayList<TJPicturesEntity> gvArr = new ArrayList<TJPicturesEntity>();
    private ArrayList<TJPicturesEntity> official_recmd_pictures = new ArrayList<TJPicturesEntity>();
    private ArrayList<TuiJianHuaShiEntity> hot_users = new ArrayList<TuiJianHuaShiEntity>();;
    private ArrayList<TJBannersEntity> bigImages = new ArrayList<TJBannersEntity>();
    private FrameLayout flAnim;
    private ImageView ivFailMsg;
    private ImageView ivAnimMove;
    private HorizontalListView hlContent;
    private JingxuanAdapter jxAdapter;
    /**
     * All six indicator views from the layout, in order, so dot i marks banner i.
     */
    private List<View> dots;
    /**
     * Only the starting value; the first onPageSelected overwrites it with the real pager index,
     * and each ScrollTask tick advances it from there, in the handler.
     */
    private int currentItem  = 500;
    // 切换当前显示的图片
    @SuppressLint("HandlerLeak")

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Advanced here, on the main thread, which onPageSelected also writes it from.
            currentItem++;
            headVP.setCurrentItem(currentItem);
        }
    };
    private View dot0;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private View dot5;
    private int screenW;
    /**
     * The dots made visible for the current banners; addDynamicView clears and refills it.
     */
    private List<View> dotList;
    private int picW;
    private int picH;
    /**
     * One ImageView per shown banner, handed to CarouselAdapter; its size is the modulus
     * onPageSelected uses to turn a pager position into a dot index.
     */
    private  ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取本地缓存的数据
     */
    private void getLocalData() {
        // A missing or empty cache means nothing can be shown yet, so the loading animation runs
        // until getData's response or error handler stops it.
        String cache = SPBiz.getTuiJianCache(context);
        if(cache == null || "".equals(cache)) {
            //缓存为空，显示加载动画
            flAnim.setVisibility(View.VISIBLE);
            ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
        } else {
        //取到缓存数据就解析数据
            try {
                bigImages.clear();
                gvArr.clear();
                official_recmd_pictures.clear();
                // The cached string is the whole response saved by getData, so the content sits
                // under its data key here as well.
                JSONObject o = JSONObject.parseObject(cache).getJSONObject("data");
                TuiJianEntity entity = new TuiJianEntity(o,"cache");
                bigImages = entity.banners;
                    gvArr = entity.pictures;
                    hot_users = entity.hot_users;
                    official_recmd_pictures = entity.official_recmd_pictures;
                    jxAdapter = new JingxuanAdapter(context,screenW,official_recmd_pictures);
                    //瀑布流的adapter
                    adapter = new TuiJianAdapter(context,screenW,gvArr);
                    //花市adapter
                    huahsiAdapter = new TuiJianHuashiAdapter(context, screenW, hot_users, mQueue); 
                    addDynamicView();
                    headAdapter = new CarouselAdapter(imageViews, bigImages,context,screenW);
                    headVP.setAdapter(headAdapter);
                    // Pager positions map to dots by modulo imageViews.size(): this index gives
                    // dot 3 for four banners and dot 1 for six.
                    headVP.setCurrentItem(536870911);
                    hlContent.setAdapter(jxAdapter);
                    Utils.setListViewHeightBasedOnChildren(hlContent);
                    jxAdapter.notifyDataSetChanged();
                    gvContent.setAdapter(adapter);
                    gvHuashiContent.setAdapter(huahsiAdapter);
                    // Marks the views as built, so a later getData response updates the adapters
                    // with setData instead of creating new ones.
                    islock = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        
    }
    /**
     * Starts false and is only ever set to true, by whichever of the cache load or a successful
     * response builds the views first.
     */
    private boolean islock;
    /**
     * 获取网络数据
     */
    private void getData() {
        String url = "https://shop.example/apis/index/recmd";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject obj) {
                try {
                    //取消动画
                    if(ivAnimMove.getAnimation() != null) {
                        ivAnimMove.getAnimation().cancel();
                        flAnim.setVisibility(View.GONE);
                        ivFailMsg.setVisibility(View.GONE);
                    }
                    // code=1代表成功
                    int code = obj.getInt("code");
                    // Any code other than 1 leaves the current content and the cache untouched and
                    // only shows a toast.
                    if (code != 1) {
                        // 返回失败，提示用户
                        T.showShort(context, "获取数据失败，请重试");
                    } else if (code == 1) {
                        // The raw response is stored before parsing, so getLocalData will read it
                        // next time even if parsing below throws.
                        SPBiz.setTuiJianCache(context,obj.toString());
                        bigImages.clear();
                        gvArr.clear();
                        official_recmd_pictures.clear();
                        org.json.JSONObject o = obj.getJSONObject("data");
                        TuiJianEntity entity = new TuiJianEntity(o);
                        bigImages = entity.banners;
                        gvArr = entity.pictures;
                        hot_users = entity.hot_users;
                        official_recmd_pictures = entity.official_recmd_pictures;
                        // True once the cache or an earlier response built the views; otherwise
                        // this response is the first data and builds everything.
                        if(islock) {
                            // Each adapter holds its own list reference, so each is handed the
                            // newly parsed list; headAdapter also gets imageViews, which this
                            // branch does not rebuild.
                            jxAdapter.setData(official_recmd_pictures);
                            adapter.setData(gvArr);
                            huahsiAdapter.setData(hot_users);
                            headAdapter.setData(imageViews, bigImages);
                            headAdapter.notifyDataSetChanged();
                        } else {
                            jxAdapter = new JingxuanAdapter(context,screenW,official_recmd_pictures);
                            //瀑布流的adapter
                            adapter = new TuiJianAdapter(context,screenW,gvArr);
                            //花市adapter
                            huahsiAdapter = new TuiJianHuashiAdapter(context, screenW, hot_users, mQueue); 
                            addDynamicView();
                            headAdapter = new CarouselAdapter(imageViews, bigImages,context,screenW);
                            hlContent.setAdapter(jxAdapter);
                            Utils.setListViewHeightBasedOnChildren(hlContent);
                            jxAdapter.notifyDataSetChanged();
                            gvContent.setAdapter(adapter);
                            gvHuashiContent.setAdapter(huahsiAdapter);
                            headVP.setAdapter(headAdapter);
                            // Same large starting index as the cached path, so the dots and
                            // auto-scroll line up the same way whichever source builds the
                            // carousel first; the pager takes it once it has its adapter.
                            headVP.setCurrentItem(536870911);
                            islock = true;
                        }
                        
                    }
                } catch (Exception e) {
                    // Catches parse and view errors alike, including a missing code or data key,
                    // and answers with the same toast as a failed code.
                    T.showShort(context, "获取数据失败，请重试");

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //加载失败 让用户重新加载
                T.showLong(context, "加载失败，请检查您的网络");
                String cache = SPBiz.getTuiJianCache(context);
                // With a cache its content is already on screen, so only the toast appears;
                // without one the loading overlay gives way to the tappable fail image.
                if(cache == null || "".equals(cache)) {
                //缓存为空 显示网络失败界面并取消动画
                if(ivAnimMove.getAnimation() != null) {
                    ivAnimMove.getAnimation().cancel();
                    flAnim.setVisibility(View.GONE);
                }
                ivFailMsg.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            // 添加带token的headers
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request, so the token is read from
                // SPBiz at send time, not when getData built the request.
                headers.put("token", SPBiz.getToken(context));
                return headers;
            }
        };
        //放进request队列
        mQueue.add(jsonObjReq);
    }

    @Override
    public void initStatus() {
        context = getActivity();
        screenW = PhoneUtil.getScreenWidth(context);
        // picW spans the screen and picH keeps a 2.4 to 1 ratio: a 1080-pixel-wide screen gives
        // 1080 by 450.
        picW=(int)(screenW*(1.0f));
        picH=(int) ((screenW*(1.0f)/2.40));
    }
    @Override
    public void initData() {
        //开启轮播条的循环轮播
        ses();
        getLocalData();
    }


    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the page fetches the content again and refreshes
        // the cache.
        getData();
        super.onResume();
    }

    //开启循环轮播
    public void ses() {
        // A new executor for each call, shut down in onDestroyView; ScrollTask runs on its thread,
        // which is why it goes through handler instead of touching the pager.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 1秒后开始，每4秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 添加动态的轮播图
     */
    private void addDynamicView() {
        // Only dotList is reset; imageViews keeps what earlier calls added. With eight banners,
        // six ImageViews and dots are added; with three, dots 3 to 5 keep their layout visibility.
        dotList.clear();
        // One banner per dot: the layout has six.
        for (int i = 0; i < bigImages.size() && i < dots.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }
    }
    @Override
    public void addListener(View v) {
        ivFailMsg.setOnClickListener(this);
        tvGengduo.setOnClickListener(this);
        headVP.setOnPageChangeListener(new MyPageChangeListener());
        headVP.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            
            @Override
            public void onSingleTouch() {
                int pos = headVP.getCurrentItem() % bigImages.size();
            }
        });
        tvRenmen.setOnClickListener(this);
        gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gvArr, the list this grid's adapter was last given in both the
                // cache and network paths.
                TJPicturesEntity entity = gvArr.get(position);
                Intent i = new Intent(context,PicXiangqingActivity.class);
                i.putExtra("uid", entity.uid);
                startActivity(i);
            }
        });
        hlContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes official_recmd_pictures, the list jxAdapter was last given.
                TJPicturesEntity entity = official_recmd_pictures.get(position);
                Intent i = new Intent(context,PicXiangqingActivity.class);
                i.putExtra("uid", entity.uid);
                startActivity(i);
            }
        });
        gvHuashiContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hot_users, the list huahsiAdapter was last given, and the tap
                // opens that user's page instead of a picture.
                TuiJianHuaShiEntity entity = hot_users.get(position);
                Intent i = new Intent(context,UserActivity.class);
                i.putExtra("uid", entity.uid);
                startActivity(i);
            }
        });
    }


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means the root's layout_ attributes are not applied here.
        return inflater.inflate(R.layout.activity_tuijian_frament, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The view that the timer turns is gone; initData starts a new timer with the next view.
        scheduledExecutorService.shutdown();
        super.onDestroyView();
    }

    @Override
    public void setupView(View v) {
        gvContent = (MyGridView)v.findViewById(R.id.gv_guangchang_content);
        gvHuashiContent = (GridView) v.findViewById(R.id.gv_guangchang_huashi_content);
        tvRenmen = (TextView)v.findViewById(R.id.tv_main_renmen_gengduo);
        tvGengduo = (TextView)v.findViewById(R.id.tv_main_huashi_gengduo);
        flAnim = (FrameLayout) v.findViewById(R.id.fl_fragment_anim);
        ivFailMsg = (ImageView) v.findViewById(R.id.iv_fragment_fail_msg);
        ivAnimMove = (ImageView) v.findViewById(R.id.iv_fragment_anim_move);
        headVP = (ChildViewPager)v.findViewById(R.id.vp_main_content);
        hlContent = (HorizontalListView)v.findViewById(R.id.hl_main_jingxuan_content);
        gvContent.setFocusable(false);
        gvHuashiContent.setFocusable(false);
        // dots is rebuilt with each new view, so it holds only views from the current layout,
        // added dot0 to dot5 in banner order.
        dots=new ArrayList<View>();
        dotList = new ArrayList<View>();
        dot0 = v.findViewById(R.id.v_dot0);
        dot1 = v.findViewById(R.id.v_dot1);
        dot2 = v.findViewById(R.id.v_dot2);
        dot3 = v.findViewById(R.id.v_dot3);
        dot4 = v.findViewById(R.id.v_dot4);
        dot5 = v.findViewById(R.id.v_dot5);
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        dots.add(dot4);
        dots.add(dot5);
        
    }

    @Override
    protected String getPageName() {
        return null;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_fragment_fail_msg:
                //打开动画
                ivFailMsg.setVisibility(View.GONE);
                flAnim.setVisibility(View.VISIBLE);
                ivAnimMove.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_roll));
                getData();
                break;
            case R.id.tv_main_renmen_gengduo:
                Intent i = new Intent(context,GengduoActivity.class);
                startActivity(i);
                
                break;
            case R.id.tv_main_huashi_gengduo:
                Intent i2 = new Intent(context,GengDuoHuaShiActivity.class);
                startActivity(i2);
                break;
        }
    }
    // 当轮播的页面变化的时候
    private void changeDotsBg(int currentitem) {
        for (int i=0;i<dots.size();i++){
             dots.get(i).setBackgroundResource(R.drawable.xiao_bai_dian);
        }
         // currentitem must be below dots.size(); onPageSelected passes position modulo
         // imageViews.size(), so pager item 13 with five banners lights dot 3.
         dots.get(currentitem).setBackgroundResource(R.drawable.xiao_hong_dian);

    }
    // 切换任务
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Skipped while the user drags, so the timer does not fight a manual swipe; that tick
            // is dropped, not delayed.
            if (!nowAction) {
                handler.obtainMessage().sendToTarget();
            }
        }

    }
    /**
     * volatile because the page listener writes it on the main thread while ScrollTask reads it on
     * the scheduler thread.
     */
    volatile boolean nowAction = false;
    // 当viewPager变化时的监听
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // SETTLING changes nothing, so after a drag the flag stays set until the pager comes
            // to rest.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                nowAction = false;
            }
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                nowAction = true;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves the auto-scroll counter to the page the user or timer landed on, so the next
            // tick goes one past it.
            currentItem = position;
            changeDotsBg(currentItem % imageViews.size());
        }

    }
    
}
