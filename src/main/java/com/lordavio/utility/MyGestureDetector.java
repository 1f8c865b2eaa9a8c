/*
 * Toggles the delete button of the ListView row where a fling begins. onFling looks up the row
 * under the fling's starting point and switches that row's delete button between visible and
 * invisible. The fling is consumed whenever a row child is found at that point; otherwise the
 * default handler receives it.
 */
package com.lordavio.utility;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lordavio.activity.R;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private ListView list;

    public MyGestureDetector(ListView list){
        super();
        this.list = list;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        if(showDeleteButton(e1)) {
            return true;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    private boolean showDeleteButton(MotionEvent e) {
        // pointToPosition returns the adapter position under the point, or INVALID_POSITION (-1)
        // when no row is there.
        int position = list.pointToPosition((int) e.getX(), (int) e.getY());
        return showDeleteButton(position);
    }

    private boolean showDeleteButton(int index) {
        // Child views are indexed from the first visible position, not the adapter position
        View itemView = list.getChildAt(index - list.getFirstVisiblePosition());
        if(itemView != null) {
            Button deleteButton = (Button) itemView.findViewById(R.id.delete);
            if (deleteButton != null) {
                // Any state other than INVISIBLE, including GONE, is switched to INVISIBLE.
                if(deleteButton.getVisibility() == View.INVISIBLE) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
            // The fling is consumed whenever a row child exists, even if that row has no delete
            // button.
            return true;
        }
        return false;
    }
}
