package adapter;

import java.util.ArrayList;

/**
 * The older name of MyListAdapter, used by the older list screens: the same adapter over one row
 * layout, each row filled in bindView.
 */
public abstract class MyAdapter<T> extends MyListAdapter<T> {

    /**
     * Rows get no Context; neither selection nor label loading is set up.
     */
    public MyAdapter(ArrayList<T> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }
}
