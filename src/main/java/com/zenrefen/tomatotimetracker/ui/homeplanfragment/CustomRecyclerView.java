/*
 * Hands a touch gesture to the parent when the list sits away from its own top of 0, or is pulled
 * down while its first child shows at the top; otherwise the list keeps the gesture.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    public int dragState;
    public float downRawY;
    public boolean downFirstChildVisible;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean dispatchTouchEvent(MotionEvent e) {
        if(e.getAction()==MotionEvent.ACTION_DOWN){
            downRawY = e.getRawY();
            downFirstChildVisible = getChildCount()>0
                    && I(getChildAt(0))==0 && getChildAt(0).getTop()>=getPaddingTop();
            dragState=0;
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if(e.getAction()==MotionEvent.ACTION_MOVE
                && (getTop()!=0 || (downFirstChildVisible && e.getRawY()>downRawY && dragState==0))){
            dragState=1;
            // Letting the parent intercept and returning false sends the rest of the gesture to
            // the parent instead of the list.
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        return super.dispatchTouchEvent(e);
    }
}
