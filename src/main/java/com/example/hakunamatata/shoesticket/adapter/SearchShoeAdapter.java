/*
 * Fills a RecyclerView with shoe search results, one row_searchshoe row per SearchShoeData in the
 * list given at construction. onCreateViewHolder inflates a row and MyViewHolder looks up its
 * views once. onBindViewHolder then writes the item at each position into those views and wires a
 * tap on the row to the MyClickListner. The adapter keeps the caller's list object rather than a
 * copy, so getItemCount and binding read whatever that list holds at the time.
 */
package com.example.hakunamatata.shoesticket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.model.SearchShoeData;

import java.util.List;

public class SearchShoeAdapter extends RecyclerView.Adapter<SearchShoeAdapter.MyViewHolder> {
    List<SearchShoeData> searchShoeDataList;
    Context context;
    SearchShoeAdapter.MyClickListner myClickListner;
    private static final String TAG = "SearchShoeAdapter" ;


    public SearchShoeAdapter(Context context, List<SearchShoeData> searchShoeDataList,SearchShoeAdapter.MyClickListner myClickListner) {
        this.searchShoeDataList = searchShoeDataList ;
        this.context = context ;
        this.myClickListner = myClickListner ;
    }

    @Override
    public SearchShoeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, while the RecyclerView does the attaching itself.
        View v = inflater.inflate(R.layout.row_searchshoe, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchShoeAdapter.MyViewHolder holder, int position) {
        final SearchShoeData searchShoeData = searchShoeDataList.get(position);
        holder.tv_shoename.setText(searchShoeData.getShoeName());
        holder.tv_stylename.setText(searchShoeData.getStyleName());
        // Html.fromHtml renders the label and the value in two different bold font colors within
        // one TextView; the size line below is laid out the same way.
        holder.tv_quantity.setText(Html.fromHtml("<font color=#3f98b5><b>Stock available : </b></font> <font color=#9b9a9a><b>"+ searchShoeData.getQuantity()+"</b></font>"));
        holder.tv_color.setText("Color : "+searchShoeData.getColorName());
        holder.tv_size.setText(Html.fromHtml("<font color=#3f98b5><b>Size : </b></font> <font color=#9b9a9a><b>"+ searchShoeData.getSize()+"</b></font>"));

        // A new listener is set at each bind, so a recycled row reports the item it was last bound
        // to, not the one it first showed.
        holder.row_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is held as text and is parsed only on a tap; text that is not a whole
                // number makes parseInt throw NumberFormatException here.
                myClickListner.onClick(searchShoeData.getID(), Integer.parseInt(searchShoeData.getQuantity()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchShoeDataList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_shoename, tv_stylename, tv_quantity, tv_color,tv_size ;
        RelativeLayout row_relativelayout ;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_stylename = itemView.findViewById(R.id.tv_stylename);
            tv_shoename = itemView.findViewById(R.id.tv_shoename);
            tv_color = itemView.findViewById(R.id.tv_color);
            tv_size = itemView.findViewById(R.id.tv_size);
            row_relativelayout = itemView.findViewById(R.id.row_relativelayout);
        }
    }

    public interface MyClickListner {
        public void onClick(String ID, int quantity);
    }
}
