package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.LabelPrint.labelFile;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over one row layout; subclasses fill each row in bindView.
 */
public abstract class MyListAdapter<T> extends BaseAdapter {
    /**
     * Not final: setmData swaps the list.
     */
    private ArrayList<T> mData;
    private final int mLayoutRes;

    public MyListAdapter(ArrayList<T> mData, int mLayoutRes) {
        this.mData = mData;
        this.mLayoutRes = mLayoutRes;
    }

    // The label names the rows found, by the label's storage key or file path.
    private static final Map<String, String> titles = new ConcurrentHashMap<>();
    private Context context;
    private LabelOperation labelOperation;
    private boolean selectable;
    /**
     * 0 until setSelectedPosition, so the first row counts as chosen from the start.
     */
    private int selectedPosition;
    private boolean managedState;

    /** A list whose rows can be chosen one at a time (setSelectedPosition), e.g. the template groups. */
    public MyListAdapter(Context context, boolean selectable, ArrayList<T> mData, int mLayoutRes) {
        this(mData, mLayoutRes);
        this.context = context;
        this.selectable = selectable;
    }

    /** A list of labels kept in the object storage, each row loaded from its key (loadViewAsync). */
    public MyListAdapter(Context context, LabelOperation labelOperation, ArrayList<T> mData, int mLayoutRes) {
        this(mData, mLayoutRes);
        this.context = context;
        this.labelOperation = labelOperation;
    }

    /** A list of the labels saved on this phone, each row shown from its file (setImageByGlide). */
    public MyListAdapter(ArrayList<T> mData, int mLayoutRes, Context context) {
        this(mData, mLayoutRes);
        this.context = context;
    }

    /** Removes the row (its label was deleted). */
    public void remove(int position) {
        // mData must allow removal, and position must be a current row.
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set before bindView, so bindView can read the current row's position from the holder.
        holder.position = position;
        try {
            // Any exception from bindView is printed. The row stays as far as bindView got,
            // possibly still showing a recycled row's values.
            bindView(holder, getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public abstract void bindView(ViewHolder holder, T obj) throws Exception;

    public void setmData(ArrayList<T> mData) throws IOException {
        // This does not call notifyDataSetChanged; the caller must.
        this.mData = mData;
    }

    /** Manage mode: rows are ticked for deleting or sharing instead of opened. */
    public boolean isManagedState() {
        return managedState;
    }

    public void setManagedState(boolean managedState) {
        this.managedState = managedState;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Ignored unless the adapter was made with selectable true.
        if (selectable) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /** The label name shown in the row, once loadViewAsync or setImageByGlide has loaded it; null before. */
    public String getTitle(int position) {
        T item = getItem(position);
        // The key must be the one the row was loaded with. A LabelListItem's file path is used, or
        // else the item's string.
        String key = item instanceof LabelListItem ? ((LabelListItem) item).getFilePath() : String.valueOf(item);
        return key == null ? null : titles.get(key);
    }

    /** Removes the row and forgets the cached copy of its label (the label was deleted). */
    public void removeMemDisk(int position, String key) throws IOException {
        mData.remove(position);
        // A new loader is enough here. The memory cache is static, and the disk folder is the same
        // one under the app's cache.
        new AsyncDataLoader(context).delFromMemDisk(key);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        // Rows load their labels one after the other, off the UI thread.
        private static final Executor LOADER = Executors.newSingleThreadExecutor();
        private final SparseArray<View> mViews = new SparseArray<>();
        private final View item;
        private int position;

        ViewHolder(View item) {
            this.item = item;
        }

        public int getItemPosition() {
            return position;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            // An id the row lacks caches null and is searched again on the next call.
            if (view == null) {
                view = item.findViewById(id);
                mViews.put(id, view);
            }
            // The cast is unchecked. A wrong V fails with ClassCastException where the caller uses
            // the result.
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        public ViewHolder setImageResource(int id, int drawableRes) {
            ((ImageView) getView(id)).setImageResource(drawableRes);
            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
            return this;
        }

        public String getText(int id) {
            return ((TextView) getView(id)).getText().toString();
        }

        /**
         * Shows the label saved in the file at path (ReadWriteFile): its thumbnail, through Glide,
         * and the name kept in the file.
         */
        public void setImageByGlide(int imageId, int textId, String path) throws IOException, ClassNotFoundException, JSONException {
            setImageByGlide(imageId, textId, path, null);
        }

        /**
         * As setImageByGlide(imageId, textId, path), with the name the local index (Realm labelFile
         * rows, by file name) gives the label when it has a row for it.
         */
        public void setImageByGlide(int imageId, int textId, String path, Realm realm) throws IOException, ClassNotFoundException, JSONException {
            ImageView image = getView(imageId);
            TextView text = getView(textId);
            // If the file gives no text, name and thumbnail stay null and the row shows neither.
            String label = ReadWriteFile.readFromSDString(path);
            String name = null;
            String thumbnail = null;
            if (label != null) {
                // Two saved formats: JSON carrying "controllerArray", or the older list form whose
                // first map is the header.
                if (label.contains("controllerArray")) {
                    JSONObject json = new JSONObject(label);
                    // A missing key gives null rather than "".
                    name = json.optString("labelName", null);
                    thumbnail = json.optString("thumbnail", null);
                } else {
                    // An empty list throws here. getView prints the exception.
                    HashMap<String, String> head = StringConvert.stringToList(label).get(0);
                    name = head.get("LabelName");
                    thumbnail = head.get("Thumbnail");
                }
            }
            if (realm != null) {
                // The given realm must belong to this thread. A name in the index wins over the
                // name in the file.
                labelFile row = realm.where(labelFile.class).equalTo("fileName", new File(path).getName()).findFirst();
                if (row != null) {
                    name = row.getLabelName();
                }
            }
            if (name != null) {
                // Keyed by path, which is what getTitle looks up for a LabelListItem.
                titles.put(path, name);
            }
            text.setText(name);
            Glide.with(image).load(AdjustPicture.convertStringToIcon(thumbnail)).into(image);
        }

        /**
         * Shows the label stored under key: its thumbnail in the image view (whose tag becomes the
         * key) and its name in the text view. The label is read in the background (AsyncDataLoader);
         * a row reused for another key meanwhile is left alone.
         */
        public void loadViewAsync(int imageId, int textId, final String key) {
            final ImageView image = getView(imageId);
            final TextView text = getView(textId);
            // The tag is checked when the result comes back. A reused row has a newer key, so a
            // stale result is dropped.
            image.setTag(key);
            // Cleared at once so a reused row does not show the last label while this one loads.
            image.setImageDrawable(null);
            text.setText("");
            final Context context = item.getContext();
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    String name = null;
                    Bitmap thumbnail = null;
                    try {
                        String label = new AsyncDataLoader(context).getFromMemDisk(key);
                        if (label != null) {
                            if (label.contains("controllerArray")) {
                                JSONObject json = new JSONObject(label);
                                name = json.optString("labelName", null);
                                thumbnail = AdjustPicture.convertStringToIcon(json.optString("thumbnail", null));
                            } else {
                                HashMap<String, String> head = StringConvert.stringToList(label).get(0);
                                name = head.get("LabelName");
                                thumbnail = AdjustPicture.convertStringToIcon(head.get("Thumbnail"));
                            }
                        }
                    } catch (IOException | JSONException | RuntimeException e) {
                        // Any failure leaves name and thumbnail null, so the row shows empty.
                        e.printStackTrace();
                    }
                    if (name != null) {
                        // Written from the loader thread, hence the concurrent map.
                        titles.put(key, name);
                    }
                    final String shownName = name;
                    final Bitmap shownThumbnail = thumbnail;
                    // Views are only touched on the UI thread, through post.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals(image.getTag())) {
                                image.setImageBitmap(shownThumbnail);
                                text.setText(shownName);
                            }
                        }
                    });
                }
            });
        }
    }
}
