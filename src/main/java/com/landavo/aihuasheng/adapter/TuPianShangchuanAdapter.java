/*
 * Shows local image files as square thumbnails in an upload grid of at most nine cells. While
 * fewer than nine paths are held, one extra add-image cell follows them. The cell layout depends
 * only on the current list size, which setData replaces.
 */
package com.landavo.aihuasheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.util.P;

import java.io.File;
import java.util.ArrayList;

public class TuPianShangchuanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int picW;
    private int picH;
    private int screenW;
    ArrayList<String> data;


    public TuPianShangchuanAdapter(Context context,int w, ArrayList<String> data) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.context = context;
        this.screenW = w;
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        // Thumbnails are w/4 pixels square; for w = 1080 that is 270.
        picW = (int) (w * 1.0 / 4.0);
        picH = (int) (w * 1.0 / 4.0);
    }

    public void setData(ArrayList<String> data){
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Below nine paths one extra cell is added for the add tile, so 3 paths give 4 cells. At
        // nine or more paths the count stays 9 and there is no add tile.
        return data.size()<9?data.size()+1:9;
    }

    @Override
    public String getItem(int position) {
        // The add tile's position maps to an empty string. With nine or more paths, each position
        // maps to its own path.
        return data.size()<9?position<data.size()?data.get(position):"":data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh = null;
        if (v == null) {
            vh = new ViewHolder();
            v = inflater.inflate(R.layout.item_tupian_shangchuan, parent, false);
            vh.ivTupian=(ImageView) v.findViewById(R.id.iv_item_tupian);
            v.setTag(vh);
        }else {
            vh = (ViewHolder) v.getTag();
        }
        // With nine paths every cell is a thumbnail. Otherwise the cell at index data.size() is
        // the add tile, and the others load files from their stored paths.
        if(data.size()==9){
            P.loadResizeImage(context, new File(data.get(position)), vh.ivTupian,picW,picW,R.drawable.shangchuan_zhanweitu);
        }else{
            if(position==data.size()){
                vh.ivTupian.setImageResource(R.drawable.shangchuan_tupiantianjia);
            }else {
                P.loadResizeImage(context, new File(data.get(position)), vh.ivTupian,picW,picW,R.drawable.shangchuan_zhanweitu);
            }
        }
        return v;
    }

    class ViewHolder {
        ImageView ivTupian;
    }

}
