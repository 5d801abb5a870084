package android.support.v4.content;

import android.content.Context;

/**
 * A loader of one result that loads in the background as soon as it starts.
 */
public abstract class EntityLoader<T> extends AsyncTaskLoader<T> {

    public EntityLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
