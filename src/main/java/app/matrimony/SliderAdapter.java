/*
 * Feeds image URLs to an auto image slider. The constructor stores the given list itself, so
 * getCount and binding see later changes made to that list. Each page inflates slider_layout.
 * Binding loads the item's URL into the page's image view with Glide, fitted inside the view, and
 * shows a new spinner from AppUtils.createLoadingDrawable until the image arrives.
 */
package app.matrimony;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.SliderViewAdapter;

import in.welnoren.friendly.R;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderViewHolder> {

    private final List<ImageItem> items;
    Context context;

    public SliderAdapter(Context context,ArrayList<ImageItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * 获取列表元素的个数
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 填充列表，设置轮播图片。
     */
    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        ImageItem item = items.get(position);
        RequestBuilder requestBuilder;
        // Glide.with(holder.itemView) ties the request to the lifecycle of the screen that holds
        // this view.
        requestBuilder = com.bumptech.glide.Glide.with(holder.itemView)
                    .load(item.getUrl())
                    .fitCenter().placeholder(AppUtils.createLoadingDrawable(context));

        requestBuilder.into(holder.imageView);
    }

    /**
     * 生成列表
     */
    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent drops any layout params set on the layout's root element.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_layout, null);
        return new SliderViewHolder(view);
    }

    /**
     * 轮播图列表元素
     */
    static class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView imageView;

        //获取列表元素控件
        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.myimage);
            this.itemView = itemView;
        }
    }
}
