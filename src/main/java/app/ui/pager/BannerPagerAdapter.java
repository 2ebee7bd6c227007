/*
 * Supplies ViewPager pages built in code from the PageInfo entries added through addPageInfo. Each
 * page is a RelativeLayout holding a centered image with auto-fit text below it. Every size comes
 * from a design 323 units tall, multiplied by scale. The page view itself serves as the key
 * object, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package app.ui.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import app.connect.AutoFitTextView;

public final class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int pageWidth;
    private final int pageHeight;
    private final ArrayList pageInfos;
    /**
     * pageHeight / 323. Widths use the same factor, so the design keeps its proportions whatever
     * pageWidth is, and a pageHeight of 0 makes every child zero-sized.
     */
    private final float scale;

    public final void addPageInfo(BannerPagerAdapter.PageInfo customPageInfo) {
        Intrinsics.checkNotNullParameter(customPageInfo, "customPageInfo");
        this.pageInfos.add(customPageInfo);
    }

    @Override
    public int getCount() {
        return this.pageInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(o, "o");
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        container.removeView((View)object);
    }

    /**
     * With pageWidth 1080 and pageHeight 646, scale is 2.0. The image is then 600 by 400 at left
     * 240, top 0, and the text is 540 by 200 at left 270, top 446. A pageWidth narrower than 300 *
     * scale gives a negative left margin.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkNotNullParameter(container, "container");
        Object item = this.pageInfos.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "mCustomPageInfos[position]");
        BannerPagerAdapter.PageInfo pageInfo = (BannerPagerAdapter.PageInfo)item;
        RelativeLayout layout = new RelativeLayout(this.context);
        // The layout joins container here, and the same object is returned as the page key.
        container.addView((View)layout, new LayoutParams(this.pageWidth, this.pageHeight));
        ImageView backgroundImageView = new ImageView(this.context);
        backgroundImageView.setScaleType(ScaleType.FIT_XY);
        backgroundImageView.setImageResource(pageInfo.getImageRes());
        int backgroundWidth = (int)((float)300 * this.scale);
        int backgroundLeft = (this.pageWidth - backgroundWidth) / 2;
        int backgroundHeight = (int)((float)200 * this.scale);
        int backgroundTop = 0;
        MarginLayoutParams backgroundParams = new LayoutParams(backgroundWidth, backgroundHeight);
       
        int backgroundRight = (this.pageWidth - backgroundWidth) / 2;
        backgroundParams.setMargins(backgroundLeft, backgroundTop, 0, 0);
        layout.addView((View)backgroundImageView, (LayoutParams)backgroundParams);
        int textHeight = (int)((float)100 * this.scale);
        AutoFitTextView textView = new AutoFitTextView(this.context);
        textView.setLineNum(6);
        textView.setText(pageInfo.getText());
        textView.setTextColor(Color.parseColor("#ff4f66"));
        int textWidth = (int)((float)270 * this.scale);
        int textTop = (int)((float)223 * this.scale);
        MarginLayoutParams textParams = new LayoutParams(textWidth, textHeight);
        
        int textLeft = (this.pageWidth - textWidth) / 2;
        byte textRight = 0;
        textParams.setMargins(textLeft, textTop, textRight, 0);
        layout.addView((View)textView, (LayoutParams)textParams);
        return layout;
    }

    public BannerPagerAdapter(Context mContext, int pageWidth, int pageHeight) {
        super();
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageInfos = new ArrayList();
        this.scale = (float)pageHeight / 323.0F;
    }

    /**
     * Mutable holder in which imageRes stays 0 and text null until set; instantiateItem passes
     * both straight to the views.
     */
    public static final class PageInfo {
        private int imageRes;
        private String text;

        public final int getImageRes() {
            return this.imageRes;
        }

        public final void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            this.text = text;
        }
    }
}
