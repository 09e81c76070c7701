/*
 * Binds book entities to list rows that show the cover image, the book name, and the author and
 * announcer names, each name after a fixed label prefix. Rows are recycled through a ViewHolder
 * kept in each row's tag, so child lookups happen only when a row is first inflated. The cover is
 * loaded asynchronously through the shared ImageLoader instance, keyed by the book's image code.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import java.util.List;

public class YanBoZheBookListAdapter extends BaseAdapter {
    /**
     * getCount calls size on this directly, so both constructors need a non-null list.
     */
    private List<BookEntity> bookList = null;
    private Activity activity;

    static final class ViewHolder {
        ImageView book_city_yanbozhe_image;
        TextView book_city_yanbozhe_text;
        TextView book_city_yanbozhe_text_author;
        TextView book_city_yanbozhe_text_bozhe;

    }

    private Handler handler = null;

    /**
     * The list is kept by reference, so later changes to it appear only after the list view
     * redraws.
     */
    public YanBoZheBookListAdapter(Activity activity, List<BookEntity> bookList) {
        this.activity = activity;
        this.bookList = bookList;
    }

    public YanBoZheBookListAdapter(Activity activity, List<BookEntity> bookList,
                                   Handler handler) {
        this.activity = activity;
        this.bookList = bookList;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        YanBoZheBookListAdapter.ViewHolder viewHolder = null;
        // A null view means nothing can be recycled, so a row is inflated and its holder built;
        // otherwise the holder is taken from the tag.
        if (view == null) {
            viewHolder = new YanBoZheBookListAdapter.ViewHolder();
            // Inflating with a null parent means the list does not supply layout params for the
            // row's root.
            view = LayoutInflater.from(activity).inflate(
                    R.layout.book_city_yanbozhe_book_list_item, null);
            viewHolder.book_city_yanbozhe_image = (ImageView) view
                    .findViewById(R.id.book_city_yanbozhe_image);
            viewHolder.book_city_yanbozhe_text = (TextView) view
                    .findViewById(R.id.book_city_yanbozhe_text);
            viewHolder.book_city_yanbozhe_text_author = (TextView) view
                    .findViewById(R.id.book_city_yanbozhe_text_author);
            viewHolder.book_city_yanbozhe_text_bozhe = (TextView) view
                    .findViewById(R.id.book_city_yanbozhe_text_bozhe);

            view.setTag(viewHolder);
        } else {
            viewHolder = (YanBoZheBookListAdapter.ViewHolder) view.getTag();
        }
        // Every field of the row is read from this one entity, so all texts and the image belong
        // to the same position.
        BookEntity bookEntity = bookList.get(position);
        viewHolder.book_city_yanbozhe_text
                .setText(bookEntity.getBNameCode());
        viewHolder.book_city_yanbozhe_text_author.setText("作者："
                + bookEntity.getBAuthorNameCode());
        viewHolder.book_city_yanbozhe_text_bozhe.setText("演播："
                + bookEntity.getBAnnouncerNameCode());

        // The image code is tagged onto the view before loading, so a recycled image view carries
        // the key of the book it now shows.
        viewHolder.book_city_yanbozhe_image.setTag(bookEntity.getBImageCode());
        // Loading is asynchronous, so the cover can appear after getView has returned the row.
        ImageLoader.getInstance().displayImage(
                bookEntity.getBImageCode(),
                viewHolder.book_city_yanbozhe_image);

        return view;
    }
}
