/*
 * Reads one divider drawable from the theme, reserves its height in each row's offsets and paints
 * it into that gap on every draw pass.
 */
package welravio.premiersports.com.freesports;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Draws the theme's list divider above ("top") or below each row.
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private String position;

    public DividerItemDecoration(Context context, String position) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray must be recycled after reading; the drawable itself stays in mDivider.
        a.recycle();
        this.position = position;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only the exact string "top" puts the divider above; any other value draws it under
            // the row. For example, height 2 and a child spanning 100 to 180 gives bounds 98 to
            // 100 for "top" and 180 to 182 otherwise.
            int top = position.equals("top") ? child.getTop() - height : child.getBottom();
            mDivider.setBounds(left, top, right, top + height);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset must be on the same side onDraw paints, so the divider lands in space the row
        // does not cover.
        if (position.equals("top")) {
            outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
