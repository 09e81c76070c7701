/*
 * Binds bookmark records to list rows that show a cover image, title, author, announcer, the
 * episode being listened to and the episode count. Each row's delete image opens a title-less
 * dialog. Confirming posts a message to the supplied Handler with the row position and
 * PlayrecordActivity.RECORD_DEL, so removing the record is left to whatever handles that message.
 * Cancelling only closes the dialog. The list is held by reference, so after setarrays the next
 * getCount and getView calls read the new list.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.mineactivity.PlayrecordActivity;

import java.util.List;

public class MinePlayrecordAdapter extends BaseAdapter {

    /**
     * Every count and row reads this list, so it must be non-null before the list view asks for
     * rows; getCount calls size on it directly.
     */
    private List<BookMarkEntity> bookMarkEntityList = null;
    private Activity activity;

    /**
     * These are reassigned on every delete click, so they always refer to the buttons of the most
     * recently opened dialog.
     */
    private ImageButton playrecord_queren, playrecord_quxiao;

    /**
     * Only the three-argument constructor sets this; the confirm button of the delete dialog posts
     * to it.
     */
    private Handler handler;

    /**
     * Caches a row's child views, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static final class ViewHolder {
        ImageView playrecord_book_image;
        TextView playrecord_book_title;
        TextView playrecord_book_author;
        TextView playrecord_book_announcer;
        TextView playrecord_book_audio;
        TextView playrecord_book_audiocount;
        ImageView playrecord_deleteimage;
    }

    public MinePlayrecordAdapter(Activity activity, List<BookMarkEntity> arrays) {
        this.bookMarkEntityList = arrays;
        this.activity = activity;
    }

    public MinePlayrecordAdapter(Activity activity, List<BookMarkEntity> arrays,
                                 Handler handler) {
        this.bookMarkEntityList = arrays;
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Returns the live list as a raw List, so changes made through it reach the rows only after
     * the list view redraws.
     */
    public List getarrays() {
        return bookMarkEntityList;
    }

    /**
     * Rows already on screen keep their old content until the list view is told to refresh.
     */
    public void setarrays(List<BookMarkEntity> bookMarkEntityList) {
        this.bookMarkEntityList = bookMarkEntityList;
    }

    @Override
    public int getCount() {
        return bookMarkEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier record is removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null view means no row is free for reuse, so one is inflated and its holder created;
        // otherwise the holder stored in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.mine_playrecord_booklist_item, null);
            viewHolder.playrecord_book_image = (ImageView) view.findViewById(R.id.mine_playrecord_book_image);
            viewHolder.playrecord_book_title = (TextView) view.findViewById(R.id.mine_playrecord_book_title);
            viewHolder.playrecord_book_author = (TextView) view.findViewById(R.id.mine_playrecord_book_text_author);
            viewHolder.playrecord_book_announcer = (TextView) view.findViewById(R.id.mine_playrecord_book_text_announcer);
            viewHolder.playrecord_book_audio = (TextView) view.findViewById(R.id.mine_playrecord_book_text_audio);
            viewHolder.playrecord_book_audiocount = (TextView) view
                    .findViewById(R.id.mine_playrecord_book_text_audiocount);
            viewHolder.playrecord_deleteimage = (ImageView) view
                    .findViewById(R.id.mine_playrecord_deleteimage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Stores the image code on the image view before the asynchronous load, so a recycled view
        // carries the key of the row it now shows.
        viewHolder.playrecord_book_image.setTag(bookMarkEntityList
                .get(position).getbImageCode());

        ImageLoader.getInstance().displayImage(
                bookMarkEntityList.get(position).getbImageCode(),
                viewHolder.playrecord_book_image);

        viewHolder.playrecord_book_title.setText(bookMarkEntityList.get(
                position).getBookName());
        viewHolder.playrecord_book_author.setText("作者："
                + bookMarkEntityList.get(position).getAudioAuthor());
        viewHolder.playrecord_book_announcer.setText("播音："
                + bookMarkEntityList.get(position).getAudioAnnouncer());
        // The index is concatenated unchanged; for example, getIdx returning 3 puts 3 between the
        // fixed prefix and suffix.
        viewHolder.playrecord_book_audio.setText("正在听：第"
                + bookMarkEntityList.get(position).getIdx() + "集");

        viewHolder.playrecord_book_audiocount.setText("集数："+bookMarkEntityList
                .get(position).getBSize() + "集");

        // A fresh listener replaces the old one on every bind, so a recycled row always acts on
        // its current position.
        viewHolder.playrecord_deleteimage
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View dialogview = LayoutInflater.from(activity).inflate(R.layout.mine_playrecord_dialog, null);
                        Dialog dialog = new Dialog(activity);
                        // Android requires window features to be requested before content is set;
                        // calling this after setContentView throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogview);
                        dialog.show();

                        // These lookups still work after show, because the buttons already exist
                        // in the inflated dialogview.
                        playrecord_queren = (ImageButton) dialogview
                                .findViewById(R.id.mine_playrecord_queren_btn);
                        playrecord_quxiao = (ImageButton) dialogview
                                .findViewById(R.id.mine_playrecord_quxiao_btn);
                        playrecord_queren.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // arg1 carries the adapter position; tapping the third row sends
                                // 2. sendToTarget queues the message, so the handler runs only
                                // after this click returns.
                                Message message = handler.obtainMessage();
                                message.arg1 = position;
                                message.what = PlayrecordActivity.RECORD_DEL;
                                message.sendToTarget();
                                dialog.dismiss();
                            }
                        });
                        playrecord_quxiao.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
        return view;
    }

}
