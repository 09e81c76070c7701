/*
 * Renders a book's audio chapters as rows that show the chapter name, a formatted duration and
 * either a lock icon or a dot icon. Whether a row is unlocked depends on the chapter's free flag
 * and on two account-wide flags. The constructor computes those flags once, from the book id and
 * from the user's order state. Because they are cached, a purchase or order change made while this
 * adapter exists does not alter the icons until a new adapter is built.
 */
package com.ixvario.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.util.TimeUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;

import java.util.List;

public class PlayerAudioListAdapter extends BaseAdapter {

    private List<AudioEntity> audioList;
    private Context context;
    private ListView listView;
    private BookEntity bookEntity = null;
    private boolean isBuy;
    private boolean isBaoYue;

    public PlayerAudioListAdapter(Context context, List<AudioEntity> audioList,
                                  BookEntity bookEntity) {
        this.audioList = audioList;
        this.context = context;
        this.bookEntity = bookEntity;
        // Both flags are read once here, and getView never queries them again; bookEntity must be
        // non-null because getBIdNo is called on it.
        isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
        isBuy = UserBuyBook.checkUserBuyBook(bookEntity.getBIdNo());
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any row.
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.player_audiolist_item, null);
            holder = new ViewHolder();
            holder.audioName = (TextView) convertView
                    .findViewById(R.id.player_audiolist_audio_name);
            holder.lockbutton = (ImageView) convertView
                    .findViewById(R.id.lockbutton);
            holder.dotbutton = (ImageView) convertView
                    .findViewById(R.id.dotbutton);
            holder.time_length = (TextView) convertView
                    .findViewById(R.id.player_audillist_time_length);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if(audioList!=null)
        {
            // Both icons are reset on every bind, because rows are recycled; without this, a
            // reused unlocked row would keep its dot for a locked chapter.
            holder.lockbutton.setVisibility(View.VISIBLE);
            holder.dotbutton.setVisibility(View.GONE);
            // A row is unlocked if audioFree is 1 or either account flag is true; for example,
            // audioFree 0 with isBuy false and isBaoYue true still shows the dot.
            if(audioList.get(position).getAudioFree()==1
                    ||isBuy||isBaoYue)
            {
                holder.lockbutton.setVisibility(View.GONE);
                holder.dotbutton.setVisibility(View.VISIBLE);
            }

            holder.audioName.setText(audioList.get(position).getChapterNameCode());
            // The stored duration must be a numeric string; a null or non-numeric value makes
            // Long.parseLong throw here before TimeUtil formats it.
            holder.time_length.setText(TimeUtil.getStrFromNumric(Long.parseLong(audioList.get(position).getAudioFileTimeLenNo())));
        }

        return convertView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    class ViewHolder {
        ImageView lockbutton;
        ImageView dotbutton;
        TextView time_length;
        TextView audioName;

    }

}
