/*
 * Fills a fixed nine-cell grid with small pictures drawn from the fifty drawables in sSmallPicIds,
 * using an index array supplied through setRandomArray. getView maps each grid position through
 * that array to choose the image. It also stores the chosen index as the cell's tag, so the view
 * itself records which picture it shows. setRandomArray must be called before the grid is drawn,
 * with at least nine entries, each between 0 and 49.
 */
package com.dalmelia.GuessMyBody.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmelia.GuessMyBody.R;

public class SmallPicturesAdapter extends BaseAdapter {
	/**
	 * Fixes getCount, so the array passed to setRandomArray needs at least this many entries.
	 */
	public static final int GRID_NUM = 9;
	public static int[] sSmallPicIds = { 
		R.drawable.pic1_2, R.drawable.pic2_2, R.drawable.pic3_2, R.drawable.pic4_2, R.drawable.pic5_2, R.drawable.pic6_2, R.drawable.pic7_2, R.drawable.pic8_2, R.drawable.pic9_2, R.drawable.pic10_2,
		R.drawable.pic11_2, R.drawable.pic12_2, R.drawable.pic13_2, R.drawable.pic14_2, R.drawable.pic15_2, R.drawable.pic16_2, R.drawable.pic17_2, R.drawable.pic18_2, R.drawable.pic19_2, R.drawable.pic20_2,
		R.drawable.pic21_2, R.drawable.pic22_2, R.drawable.pic23_2, R.drawable.pic24_2, R.drawable.pic25_2, R.drawable.pic26_2, R.drawable.pic27_2, R.drawable.pic28_2, R.drawable.pic29_2, R.drawable.pic30_2,
		R.drawable.pic31_2, R.drawable.pic32_2, R.drawable.pic33_2, R.drawable.pic34_2, R.drawable.pic35_2, R.drawable.pic36_2, R.drawable.pic37_2, R.drawable.pic38_2, R.drawable.pic39_2, R.drawable.pic40_2, 
		R.drawable.pic41_2, R.drawable.pic42_2, R.drawable.pic43_2, R.drawable.pic44_2, R.drawable.pic45_2, R.drawable.pic46_2, R.drawable.pic47_2, R.drawable.pic48_2, R.drawable.pic49_2, R.drawable.pic50_2,
	};
	

    private final Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Maps a grid position to an index in sSmallPicIds; for example, a first entry of 4 makes cell
	 * 0 show pic5_2.
	 */
	private int[] mRandomArray;

    public SmallPicturesAdapter(Context context) {
        mContext = context;
        
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return GRID_NUM;
    }

    /**
     * Items carry no data here; the picture index is kept in each view's tag instead.
     */
    public Integer getItem(int position) {
        return 0;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate or reuse the cell and show the picture chosen for this position; the tag holds its index
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	 // Inflates only when no recycled view is offered; false applies the parent's layout
    	 // params without attaching.
    	 if (v == null) {
    		 v = mInflater.inflate(R.layout.partial_small_image, parent, false);      
         }
    	 
    	 ImageView iv = (ImageView)v.findViewById(R.id.ivSmallPic);
    	 iv.setImageResource(sSmallPicIds[mRandomArray[position]]);
    	 v.setTag(Integer.valueOf(mRandomArray[position]));
         return v;
    }
    
    public void setRandomArray(int[] randomArray){
    	mRandomArray = randomArray;
    }
}
