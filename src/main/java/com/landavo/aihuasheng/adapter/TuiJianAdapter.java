/*
 * Binds recommended pictures (TJPicturesEntity) to item_tuijian cells. Each cell shows a cover
 * image, a title, the creator's avatar and a star rating worked out from the like and dislike
 * counts. setData replaces the list and redraws, and tapping the avatar area opens UserActivity
 * with the picture's creator_uid.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.TJPicturesEntity;
import com.landavo.aihuasheng.util.P;

import java.util.ArrayList;

public class TuiJianAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int picW;
    private int picH;
    private int screenW;
    ArrayList<TJPicturesEntity> data;


    public TuiJianAdapter(Context context, int w, ArrayList<TJPicturesEntity> data) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.context = context;
        this.screenW = w;
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        // The cover is decoded at w/2.1 by w/3.5, truncated to int; for w = 1080 that is 514 by
        // 308.
        picW = (int) (w * 1.0 / 2.1);
        picH = (int) (w * 1.0 / 3.5);
    }

    public void setData(ArrayList<TJPicturesEntity> data){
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
        final TJPicturesEntity entity = data.get(position);
        ViewHolder vh = null;
        // Views are looked up once per inflated cell and cached in the tag, so recycled cells
        // reuse them.
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.item_tuijian, parent, false);
            vh.ivHotPic=(ImageView) v.findViewById(R.id.iv_item_guangchang_hot);
            vh.rb=(RatingBar) v.findViewById(R.id.rb_fragment_me_star);
            vh.rl=(RelativeLayout) v.findViewById(R.id.rl_itme_guangchang_rl);
            vh.rlTouxiang=(RelativeLayout) v.findViewById(R.id.rl_item_tuijian_touxiang);
            vh.ri=(ImageView) v.findViewById(R.id.ri_item_guangchang_touxiang);
            vh.tvTitle=(TextView) v.findViewById(R.id.tv_item_guangchang_title);
            v.setTag(vh);
        }else {
            vh = (ViewHolder) v.getTag();
        }
        // The rating is the like share as a percentage, in bands of twenty. For example, 3 likes
        // and 1 dislike give 75, which falls in the 60 to 80 band and shows four stars. Exactly 20
        // gives two stars, and 100 gives five.
        int voteCount=entity.like_count+entity.dislike_count;
        float xinshu=((float)(entity.like_count)/voteCount)*100;
        // With zero votes, the float division 0/0 yields NaN, which fails every band test and so
        // reaches the last branch.
        if (xinshu>=0&&xinshu<20){
            vh.rb.setRating(1);
        }else if (xinshu>=20&&xinshu<40){
            vh.rb.setRating(2);
        }
        else if (xinshu>=40&&xinshu<60){
            vh.rb.setRating(3);
        }else if (xinshu>=60&&xinshu<80){
            vh.rb.setRating(4);
        }else if (xinshu>=80&&xinshu<=100){
            vh.rb.setRating(5);
        }else {
            // No votes at all: no stars.
            vh.rb.setRating(0);
        }
        // The centering is applied on every bind, so a recycled cell gets it too.
        vh.rl.setGravity(Gravity.CENTER);
        vh.tvTitle.setText(entity.title);
        P.loadResizeImage(context, entity.pic_url, vh.ivHotPic, picW, picH, R.drawable.tuijian_remen);
        P.loadImage(context, entity.avatar, vh.ri, R.drawable.tuijian_touxiang);
        // The listener is reattached on each bind, so the tap carries the current entity's
        // creator_uid.
        vh.rlTouxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, UserActivity.class);
                i.putExtra("uid", entity.creator_uid);
                context.startActivity(i);
            }
        });
        return v;
    }

    class ViewHolder {
        ImageView ivHotPic;
        RatingBar rb;
        RelativeLayout rl;
        RelativeLayout rlTouxiang;
        ImageView ri;
        TextView tvTitle;
    }

}
