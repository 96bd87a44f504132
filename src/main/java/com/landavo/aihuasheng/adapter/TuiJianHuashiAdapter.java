/*
 * Lists recommended users (TuiJianHuaShiEntity), each with avatar, nickname, follower count,
 * picture count and a follow toggle. The entity's is_follow string drives both the toggle icon and
 * what a tap does: "false" sends a follow request, "true" sends an unfollow, and "null" opens
 * LoginActivity. guanzhu posts the action through the RequestQueue passed to the constructor. On
 * success it flips is_follow and swaps the icon through drawableChange.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.TuiJianHuaShiEntity;
import com.landavo.aihuasheng.ui.RoundedImageView;
import com.landavo.aihuasheng.util.L;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.T;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TuiJianHuashiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int picW;
    private int picH;
    private int screenW;
    ArrayList<TuiJianHuaShiEntity> data;
    RequestQueue mQueue;

    /**
     * The caller supplies the RequestQueue, and only guanzhu uses it. The avatar is decoded square
     * at w/5, which is 216 pixels for w = 1080.
     */
    public TuiJianHuashiAdapter(Context context, int w, ArrayList<TuiJianHuaShiEntity> data,RequestQueue mQueue) {
        this.mQueue = mQueue;
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.context = context;
        this.screenW = w;
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        picW = (int) (w * 1.0 / 5.0);
        picH = (int) (w * 1.0 / 5.0);
    }

    public void setData(ArrayList<TuiJianHuaShiEntity> data){
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final TuiJianHuaShiEntity entity = data.get(position);
        ViewHolder vh = null;
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.item_tuijian_huashi_content, parent, false);
            vh.ivTouxiang=(RoundedImageView) v.findViewById(R.id.iv_tuijian_huahsi_touxiang);
            vh.ivGuanzhu=(TextView) v.findViewById(R.id.iv_tuijian_huahsi_guanzhu);
            vh.tvName=(TextView) v.findViewById(R.id.tv_tuijian_huahsi_name);
            vh.tvGuanzhushu=(TextView) v.findViewById(R.id.tv_tuijian_huahsi_zan_cont);
            vh.tvZuoPinShu=(TextView) v.findViewById(R.id.tv_tuijian_huahsi_tupian_cont);
            v.setTag(vh);
        }else {
            vh = (ViewHolder) v.getTag();
        }
        // A missing follow state is stored back as the string "null". The equals calls below and
        // in the click handler then never run on null, and a tap on such a row leads to login.
        if (entity.is_follow==null){
            entity.is_follow="null";
        }
        // Any value other than "true", including "null", shows the follow icon; only "true" shows
        // the unfollow icon.
        if(entity.is_follow.equals("true")){
            Drawable icon = context.getResources().getDrawable(R.drawable.tuijianhuashi_quxiaoguanzhu);
            drawableChange(icon, vh.ivGuanzhu);
        }else{
            Drawable icon = context.getResources().getDrawable(R.drawable.tuijianhuashi_guanzhu);
            drawableChange(icon, vh.ivGuanzhu);
        }
        vh.tvName.setText(entity.nick_name);
        vh.tvGuanzhushu.setText(entity.follower_count);
        vh.tvZuoPinShu.setText(entity.pictures_count);
        P.loadResizeImage(context, entity.avatar, vh.ivTouxiang, picW, picH, R.drawable.tuijianhuashi_touxiang);
        // The click handler captures this row's TextView and entity, so the response updates the
        // icon and state that were bound when the row was clicked.
        final TextView tvGuanzhu=vh.ivGuanzhu;
        vh.ivGuanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A value outside the three known strings makes the tap do nothing.
                if(entity.is_follow.equals("false")){
                    guanzhu(entity,tvGuanzhu,"follow");
                }else if(entity.is_follow.equals("true")){
                    guanzhu(entity,tvGuanzhu,"unfollow");
                }else if(entity.is_follow.equals("null")){
                    Intent i=new Intent(context, LoginActivity.class);
                    i.putExtra("where","TuijianHuashiActivity");
                    context.startActivity(i);
                }
            }
        });
        return v;
    }

    /**
     * Posts the action, "follow" or "unfollow", as a form parameter to the follow endpoint for
     * entity.uid, with the stored token sent in a token header. Only a response whose code is "1"
     * changes anything: is_follow flips between "false" and "true", and the icon and toast follow
     * it.
     */
    private void guanzhu(final TuiJianHuaShiEntity entity, final TextView tvGuanzhu, final String action) {
        String url="https://app.example/apis/user/follow/"+entity.uid;
        StringRequest sr = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("TAG", response);
                try {
                    // If the body is not JSON or has no code, an exception is thrown inside the
                    // try and only printed, so the state is left unchanged.
                    JSONObject jo=JSONObject.parseObject(response);
                    if(jo.getString("code").equals("1")){
                        // The flip reads the entity's value when the response arrives, not the
                        // action that was sent, so the icon tracks the stored state.
                        if(entity.is_follow.equals("false")){
                            entity.is_follow="true";
                            T.showShort(context,"已关注");
                            Drawable icon = context.getResources().getDrawable(R.drawable.tuijianhuashi_quxiaoguanzhu);
                            drawableChange(icon, tvGuanzhu);
                        }else if (entity.is_follow.equals("true")){
                            entity.is_follow="false";
                            Drawable icon = context.getResources().getDrawable(R.drawable.tuijianhuashi_guanzhu);
                            drawableChange(icon, tvGuanzhu);
                            T.showShort(context, "取消关注");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure only shows a toast; is_follow and the icon stay as
                // they were.
                T.showShort(context,"关注失败，请检查您的网络");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action",action);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SPBiz.getToken(context));
                return headers;
            }
        };
        mQueue.add(sr);
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds. The bounds are therefore
     * set to the drawable's minimum size before it is placed to the left of the text.
     */
    private void drawableChange(Drawable db, TextView tv) {
        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        tv.setCompoundDrawables(db, null, null, null);
    }

    class ViewHolder {
        RoundedImageView ivTouxiang;
        TextView tvName;
        TextView tvZuoPinShu;
        TextView tvGuanzhushu;
        TextView ivGuanzhu;
    }

}
