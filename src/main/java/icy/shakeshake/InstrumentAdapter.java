/*
 * Feeds a list view with one row per map in the supplied list, showing the String stored under
 * each map's "title" key. Rows are recycled through a holder kept in the view's tag, so the text
 * view is looked up only once per inflated row. Rows alternate between white and light grey
 * backgrounds.
 */
package icy.shakeshake;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class InstrumentAdapter extends BaseAdapter {
	
	  private LayoutInflater inflater;
	  private List<Map<String,Object>> mData; 

	  public InstrumentAdapter(Context context,List<Map<String,Object>> data){
	   inflater = LayoutInflater.from(context);
	   mData = data;
	  }
	  
	  @Override
	  public int getCount() {
	   return mData.size();
	  }
	
	  @Override
	  public Object getItem(int position) {
	   return null;
	  }
	
	  @Override
	  public long getItemId(int position) {
	   return 0;
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   
	   ViewHolder holder = null;
	   
	   // A null convertView means there is no row to reuse, so a new row is inflated and its
	   // holder is stored as the tag. Otherwise the holder saved at inflation is read back.
	   if (convertView == null) {
	    
	    holder = new ViewHolder();  
	    
	    convertView = inflater.inflate(R.layout.instrumentlistitem, null);  
	    holder.title = (TextView)convertView.findViewById(R.id.instu_title);  
	    
	    
	    convertView.setTag(holder);
	   } else {
	    
	    holder = (ViewHolder)convertView.getTag();
	   }
	   
	   // Each map must hold a String under "title", because any other type throws
	   // ClassCastException here.
	   holder.title.setText((String)mData.get(position).get("title"));  
	   
	   final int colorInstuOdd = 0xfff1f1f1;
	   
	   // Both branches set a color because a recycled row keeps its last background. For example,
	   // position 3 gets the grey 0xfff1f1f1 (opaque ARGB) and position 4 gets white.
	   if (position % 2 == 1) convertView.setBackgroundColor(colorInstuOdd); else convertView.setBackgroundColor(Color.WHITE);
		  
	   return convertView;
	  }


	 public final class ViewHolder{
	  public TextView title;

	 }

}
