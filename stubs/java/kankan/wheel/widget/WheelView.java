// Stand-in for the wheel widget (kankan.wheel) WheelView: no spinning drum; a TextView showing its
// adapter's current item. A vertical drag turns it: one item for each row height (a line of its
// text) dragged, up for the next items, down for the earlier ones, kept within the adapter's
// range; the item under the finger shows while dragging, and on release the wheel moves there as
// setCurrentItem does. setCurrentItem moves to another item and tells the scrolling listeners
// (started, then finished); setting the item already shown, or one out of range, does nothing.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends TextView {

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private float downY;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showCurrent();
    }

    /** Only the current item is shown, so this changes nothing. */
    public void setVisibleItems(int count) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        // In kankan.wheel, setCurrentItem without animation tells the changing listeners and not
        // the scrolling ones; this stub has no changing listeners and tells the scrolling
        // listeners instead.
        List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>(scrollingListeners);
        for (OnWheelScrollListener l : listeners) {
            l.onScrollingStarted(this);
        }
        currentItem = index;
        showCurrent();
        for (OnWheelScrollListener l : listeners) {
            l.onScrollingFinished(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setText(adapter.getItemText(draggedTo(event)));
                return true;
            case MotionEvent.ACTION_UP:
                setCurrentItem(draggedTo(event));
                showCurrent();
                return true;
            default:
                showCurrent();
                return true;
        }
    }

    /** The item a drag from downY to the event's position turns the wheel to. */
    private int draggedTo(MotionEvent event) {
        int rows = (int) ((downY - event.getY()) / getLineHeight());
        return Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows));
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showCurrent() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            setText("");
        } else {
            setText(adapter.getItemText(currentItem));
        }
    }
}
