// Stand-in for bannerslider's slider view (not served here): a swipeable row of the SliderAdapter's
// image slides with a dot for each, which reports the position of a tapped slide. Laid out without
// a fixed height, it takes half its width.
package ss.com.bannerslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * In this stub a ViewPager2 shows the slides. Dots are drawn over them in dispatchDraw, none for
 * fewer than two slides, and are redrawn on each page change. With radius r, three dots centre at
 * W/2−4r, W/2 and W/2+4r. A height that isn't exact becomes half the width: 1080 wide gives 540. A
 * tap reports the slide's current adapter position.
 */
public class Slider extends FrameLayout {

    public interface OnSlideClickListener {
        void onSlideClick(int position);
    }

    private final ViewPager2 pager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderAdapter adapter;
    private OnSlideClickListener listener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(new RecyclerView.Adapter<ImageSlideViewHolder>() {
            @NonNull
            @Override
            public ImageSlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new ImageSlideViewHolder(image);
            }

            @Override
            public void onBindViewHolder(@NonNull ImageSlideViewHolder holder, int position) {
                holder.imageView.setOnClickListener(v -> {
                    if (listener != null) listener.onSlideClick(holder.getBindingAdapterPosition());
                });
                adapter.onBindImageSlide(position, holder);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        });
        invalidate();
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count < 2) return;
        float radius = getResources().getDisplayMetrics().density * 3.5f;
        float x = getWidth() / 2f - (count - 1) * radius * 2, y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(0x66000000);
            canvas.drawCircle(x + i * radius * 4, y, radius * 1.3f, dotPaint);
            dotPaint.setColor(i == pager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * radius * 4, y, radius, dotPaint);
        }
    }
}
