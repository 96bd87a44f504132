/*
 * Binds a list of ShouCangEntity records to item_shoucang rows, each showing nickname, title, an
 * introduction cut off with an ellipsis, a converted creation time, an avatar and a cover
 * thumbnail. Callers build it with a width and a list, then swap the list through setData, which
 * redraws the list. Tapping a row's avatar opens UserActivity with that record's huashi_uid.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.ShouCangEntity;
import com.landavo.aihuasheng.util.P;
import com.landavo.aihuasheng.util.Utils;

import java.util.ArrayList;

public class ShouCangAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int picW;
    private int picH;
    ArrayList<ShouCangEntity> data;
    /**
     * The width w sets only the cover size. A null list becomes an empty one, so getCount and
     * getView never see null.
     */
    public ShouCangAdapter(Context context,int w, ArrayList<ShouCangEntity> data) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.context = context;
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        // The cover is decoded square at w/5.5 pixels per side, truncated to int; for w = 1080
        // that is 196 by 196.
        picW = (int) (w * 1.0 / 5.5);
        picH = (int) (w * 1.0 / 5.5);
    }

    /**
     * Stores the passed list itself, not a copy, so later changes to it show up after the next
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<ShouCangEntity> data){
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
        final ShouCangEntity entity = data.get(position);
        ViewHolder vh = null;
        // A recycled row carries its ViewHolder in the view tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.item_shoucang, parent, false);
            vh.ivTouxiang=(ImageView) v.findViewById(R.id.iv_item_shoucang_touxiang);
            vh.ivFengmian=(ImageView) v.findViewById(R.id.iv_item_shoucang_fengmian);
            vh.tvName = (TextView) v.findViewById(R.id.tv_item_shoucang_name);
            vh.tvTitle = (TextView) v.findViewById(R.id.iv_item_shoucang_title);
            vh.tvJianjie = (TextView) v.findViewById(R.id.iv_item_shoucang_jianjie);
            vh.tvTime=(TextView) v.findViewById(R.id.iv_item_shoucang_time);
            v.setTag(vh);
        }else {
            vh = (ViewHolder) v.getTag();
        }
        // Every field is set on each bind, because a recycled row still shows the previous
        // record's values.
        vh.tvJianjie.setEllipsize(TextUtils.TruncateAt.END);
        vh.tvName.setText(entity.nick_name);
        vh.tvTitle.setText(entity.title);
        vh.tvJianjie.setText(entity.introduction);
        String time = Utils.isTimeConversion(entity.date_create);
        vh.tvTime.setText(time);
        P.loadImage(context, entity.avatar, vh.ivTouxiang, R.drawable.shoucang_touxiang_zhanweitu);
        P.loadResizeImage(context, entity.pic_url,vh.ivFengmian,picW,picH,R.drawable.shoucang_zhanweitu);
        // A new listener is set on every bind, so a tap uses the entity at the current position
        // rather than the one the recycled row showed first.
        vh.ivTouxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, UserActivity.class);
                i.putExtra("uid", entity.huashi_uid);
                context.startActivity(i);
            }
        });
        return v;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvJianjie;
        ImageView ivTouxiang;
        TextView tvName;
        ImageView ivFengmian;
        TextView tvTime;
    }

}
