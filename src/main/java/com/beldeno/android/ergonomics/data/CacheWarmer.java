package com.beldeno.android.ergonomics.data;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.parse.ParseQueries;
import com.beldeno.android.ergonomics.util.FinalCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the exception, job history and job queries once in the background, so their results are
 * fetched before they are needed.
 */
public class CacheWarmer {
    private Context mContext;
    private RequestCallback mRequestCallback;

    public CacheWarmer(Context context){
        mContext=context;
    }

    public void doWarmUps(final RequestCallback requestCallback){
        mRequestCallback=requestCallback;
        final List<ParseQuery> parseQueries=new ArrayList<>();
        parseQueries.add(ParseQueries.getExceptionQuery());
        parseQueries.add(ParseQueries.getJobHistoryQuery());
        parseQueries.add(ParseQueries.getJobQuery());
        // The anonymous callbacks can capture only effectively final locals, so the count is kept
        // inside a FinalCounter object.
        final FinalCounter finalCounter=new FinalCounter(0);
        // Counts the reports made, so that only one of success() and error() is made.
        final FinalCounter reported=new FinalCounter(0);
        for (ParseQuery pq: parseQueries){
            pq.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // A cache miss is followed by the network answer, so it is only logged. Any
                    // other failure ends the warm-up with error(); success() fires only when all
                    // three queries succeed first.
                    if (e != null) {
                        e.printStackTrace();
                        if (e.getCode() != ParseException.CACHE_MISS && reported.getVal()==0) {
                            reported.increment();
                            mRequestCallback.error();
                        }
                    } else {
                         finalCounter.increment();
                        // 3 must equal the number of queries added above. Change both together.
                        if(finalCounter.getVal()==3 && reported.getVal()==0){
                            reported.increment();
                            mRequestCallback.success();
                        }

                    }
                }
            });

        }




    }

}
