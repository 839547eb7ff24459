/*
 * Feeds a contacts list view from ContentValues rows keyed "id", "name", "number" and "sort_key",
 * grouping the rows under an uppercase initial letter or "#". The constructor scans the rows once
 * to record where each initial first appears, passes that map to the QuickAlphabeticBar and keeps
 * the sorted initials. getView draws a letter header only where a row's initial differs from the
 * row before it, and highlights the search box text in the name and number. Avatars come from an
 * in-memory LRU cache of bitmaps; a cache miss starts an AsyncTask that stores its result back in
 * the same cache.
 */
package talvimex.sip.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solreren.hidecall.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.ui.utils.QuickAlphabeticBar;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

public class ContactsAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<ContentValues> list = null;
    private LayoutInflater inflater = null;
    private HashMap<String, Integer> alphaIndexer = null;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections = null;// 存放存在的汉语拼音首字母
    private QuickAlphabeticBar alpha = null;
    private EditText search_view = null;

    /**
     * Avatar bitmaps keyed by contact id; sizeOf counts each entry in kilobytes, so the limit
     * passed in the constructor is a kilobyte budget.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public ContactsAdapter(Context context, List<ContentValues> list, QuickAlphabeticBar alpha, EditText search_view) {
        // maxMemory is in bytes, so this is the heap limit in kilobytes, and one eighth of it
        // becomes the cache budget; for example, a 64 MB heap gives 65536 / 8 = 8192 KB.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bitmap.getByteCount exists from API 12; older levels get the same byte count
                // from row bytes times height. Both are divided by 1024 to match the kilobyte
                // budget.
                if (MyApplication.getApiLevel() >= 12) {
                    return bitmap.getByteCount() / 1024;
                }
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        this.mContext = context;
        this.alpha = alpha;
        this.search_view = search_view;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        // 实例化汉语拼音首字母出现的位置
        alphaIndexer = new HashMap<>();

        // 客服条目
        ContentValues contacts = new ContentValues();
        contacts.put("id", "0");
        contacts.put("name", MyConfig.KEFU_NAME);
        contacts.put("number", "若您在使用中需要帮助，请联系我！");
        contacts.put("sort_key", "#");

        String sortKey = "";
        // Only the first position of each initial is kept, so the map points at the start of a
        // group only when the list is already ordered by sort key; for keys "an", "ao", "bo" it
        // holds A→0 and B→2.
        for (int i = 0; i < list.size(); i++) {
            ContentValues c = list.get(i);
            // 当前汉语拼音首字母
            sortKey = getAlpha(c.getAsString("sort_key"));
            if (!alphaIndexer.containsKey(sortKey)) {
                alphaIndexer.put(sortKey, i);
            }
        }

        // Sorting as strings puts "#" ahead of A–Z, because its character code is lower.
        Set<String> sectionLetters = alphaIndexer.keySet();
        // 将set转成ArrayList
        ArrayList<String> sectionsTmp = new ArrayList<>(sectionLetters);
        // 排序
        Collections.sort(sectionsTmp);
        // 将sectionsTmp转成sections数组
        sections = new String[sectionsTmp.size()];
        sectionsTmp.toArray(sections);
        // 传递alphaIndexer
        this.alpha.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A header is shown when this row's initial differs from the previous row's. The first row
        // is compared with a single space, which getAlpha never returns, so the first row always
        // gets a header.
        String currentStr = getAlpha(list.get(position).getAsString("sort_key"));
        String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getAsString(
                "sort_key")) : " ";
        TextView tvAlpha = null;
        if (!previousStr.equals(currentStr)) {
            // Header rows use phonebook_item, which has the alpha TextView; other rows use
            // phonebook_item2 and leave tvAlpha null. convertView is never reused, so each call
            // inflates a new row.
            convertView = inflater.inflate(R.layout.phonebook_item, null);
            tvAlpha = (TextView) convertView.findViewById(R.id.alpha);
        } else {
            convertView = inflater.inflate(R.layout.phonebook_item2, null);
        }
        if (tvAlpha != null) {
            tvAlpha.setText(currentStr);
        }
        ViewHolder holder = new ViewHolder();
        holder.contactHeader = (CircleImageView) convertView
                .findViewById(R.id.contact_picture);
        holder.name = (TextView) convertView.findViewById(R.id.contact_name);
        holder.number = (TextView) convertView.findViewById(R.id.contact_number);
        convertView.setTag(holder);

        ContentValues contentValues = list.get(position);
        String id = contentValues.getAsString("id");
        String name = contentValues.getAsString("name");
        String number = contentValues.getAsString("number");
        holder.contactId = id;
        // The entry named MyConfig.KEFU_NAME gets a fixed icon instead of a photo lookup, so no
        // loading task is started for it.
        if (name.equals(MyConfig.KEFU_NAME)) {
            holder.contactHeader.setImageResource(R.drawable.ic_contact_serve);
        } else {
            loadBitmap(id, holder.contactHeader);
        }
        // Rows with a number show both lines, with the current search text highlighted by
        // ContactsWrapper and a 16sp name. Rows without a number hide the number line and enlarge
        // the name to 18sp.
        if (!StringTools.isNull(number)) {
            try {
                final String query = search_view.getText().toString();
                SpannableStringBuilder name2 = ContactsWrapper.getInstance().getSpanNameString(name, query);
                holder.name.setText(name2);
                SpannableStringBuilder number2 = ContactsWrapper.getInstance().getSpanNumberString(number, query);
                holder.number.setText(number2);
                holder.number.setVisibility(View.VISIBLE);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } catch (Exception e2) {
            }
        } else {
            holder.name.setText(name);
            holder.number.setText(number);
            holder.number.setVisibility(View.GONE);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        return convertView;
    }

    public static class ViewHolder {
        String contactId;
        CircleImageView contactHeader;
        TextView name = null;
        TextView number = null;
    }

    /**
     * Returns the uppercase first character of the trimmed key when that character is an ASCII
     * letter, and "#" otherwise; for example, " zhang" gives "Z", while "张三" and "1abc" give "#".
     * Input that StringTools.isNull rejects also gives "#".
     */
    private String getAlpha(String str) {
        if (StringTools.isNull(str)) {
            return "#";
        }
        // 提取首字母
        str = str.trim();
        String result = "#";
        String name = "";
        char c = str.charAt(0);
        name += c;
        if (Pattern.compile("^[A-Za-z]+$").matcher(name).matches()) {
            result = name.toUpperCase();
        }
        return result;
    }

    /**
     * On a cache hit the bitmap is set at once. On a miss the placeholder is shown first, and a
     * BitmapWorkerTask replaces it when loading finishes.
     */
    public void loadBitmap(String cId, CircleImageView imageView) {
        final String imageKey = String.valueOf(cId);
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.placeholder_large);
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(cId);
        }
    }

    /**
     * Any existing entry under the key is removed before the new bitmap is put, so the cache holds
     * the newest bitmap for each contact.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        } else {
            mMemoryCache.remove(key);
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 异步加载图片
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // get uri
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(params[0]));
            // load bitmap
            Bitmap bitmap = null;
            try {
                bitmap = ContactsWrapper.getInstance().getContactPhoto(mContext, uri, false, R.drawable.placeholder_large);
            } catch (Exception e) {
            }
            // With no stored photo, or when loading it fails, the placeholder bitmap is cached
            // instead, so the contact is not queried again.
            if (bitmap == null) {
                BitmapDrawable bitmapDrawble = (BitmapDrawable) mContext.getResources()
                        .getDrawable(R.drawable.placeholder_large);
                bitmap = bitmapDrawble.getBitmap();
            }
            // add to cache
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread and sets the bitmap on the view captured when the task was
            // created, which may be the placeholder bitmap.
            imageView.setImageBitmap(bitmap);
        }
    }
}
