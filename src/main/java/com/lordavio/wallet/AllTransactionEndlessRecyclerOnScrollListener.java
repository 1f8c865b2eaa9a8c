/*
 * Calls onLoadMore when the last loaded row becomes fully visible, at most once each time the list
 * it was given grows. previousTotal keeps the list size from the last trigger, and the loading
 * flag re-arms the check after each call.
 */
package com.lordavio.wallet;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.lordavio.model.TransactionEntity;
import com.lordavio.utility.MyLog;

import java.util.List;

public abstract class AllTransactionEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    /**
     * Starts at 1 and is raised before each call, so the first onLoadMore receives 2.
     */
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    int firstVisibleItem, visibleItemPosition, totalItemCount;
    List<TransactionEntity> transactions;
    public static String TAG = AllTransactionEndlessRecyclerOnScrollListener.class.getSimpleName();

    public AllTransactionEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager,List<TransactionEntity> transactions) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.transactions = transactions;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        totalItemCount = transactions.size();
        MyLog.i("ScrollResult",String.valueOf(visibleItemPosition)+"=="+String.valueOf(totalItemCount)+", "+String.valueOf(loading));
        // Matches when the last completely visible position is size-1, and only once the list has
        // grown since the last request, so an empty list or a page still in flight does not match.
        if (totalItemCount < previousTotal) {
            // After the list shrinks, for example when it is cleared, this lets the reloaded rows
            // trigger again; current_page is not reset.
            previousTotal = 0;
        }
        // Example: with 10 rows and previousTotal 0, position 9 becoming fully visible fires with
        // page 2 and sets previousTotal to 10. Nothing more fires until the list grows.
        if (loading && totalItemCount > previousTotal && (visibleItemPosition == totalItemCount-1)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading) {
            // End has been reached
            current_page+=1;
            Log.d("End","Sucess");
            onLoadMore(current_page);
            loading = true;

        }

    }

    public abstract void onLoadMore(int current_page);
}
