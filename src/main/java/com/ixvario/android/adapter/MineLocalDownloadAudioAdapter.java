/*
 * Lists the chapters of one book for managing local downloads. Each DownLoadAudio row shows one
 * state icon: download button with progress bar, paused, waiting, or stored locally. getView works
 * out the state from the service's current audio and percent, the file name list FileUtils returns
 * for the book, the row's download status and the service's queue. It wires clicks that pause,
 * queue or delete a chapter through the activity's binder, addAudio and the Handler. updateView
 * repaints one visible row in place as progress arrives and depends on setListView having been
 * called.
 */
package com.ixvario.android.adapter;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.mineactivity.LocalDownloadActivity;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MineLocalDownloadAudioAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	private LocalDownloadActivity activity;
	/*** 展示数据 */
	private List<DownLoadAudio> downloadList = new ArrayList<DownLoadAudio>();
	/**
	 * The book whose files the delete confirmation removes, addressed by its BIdNo.
	 */
	private BookEntity bookentity = null;
	/**
	 * Views of the most recently opened delete dialog; each delete click reassigns them.
	 */
	private TextView prompt_text;
	private ImageButton mine_ld_queren;
	private ImageButton mine_ld_quxiao;
	private Handler handler;
	private ListView listView = null;
	/**
	 * Last percent passed to updateView; it is only stored.
	 */
	private int audioDownloadPercent = 0;

	/**
	 * Set to 1 when a delete is confirmed while the list holds exactly one chapter, and sent to
	 * the Handler as arg2.
	 */
	int alldelete = 0;

	public MineLocalDownloadAudioAdapter(LocalDownloadActivity activity,
			List<DownLoadAudio> downloadList, final BookEntity bookentity,
			Handler handler) {
		this.downloadList = downloadList;
		this.activity = activity;
		this.bookentity = bookentity;
		this.handler = handler;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return downloadList == null ? 0 : downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Locates the row for audio by audio id and updates only that row's icons and progress;
	 * nothing happens before setListView.
	 */
	public void updateView(DownLoadAudio audio, int percent) {
		this.audioDownloadPercent = percent;
		if (listView != null) {
			int visiblePosition = listView.getFirstVisiblePosition();
			int index = 0;
			if (downloadList != null && downloadList.size() > 0) {
				for (DownLoadAudio vo : downloadList) {
					// Network status is read on each pass of the loop; with no connection the
					// method returns without touching any view.
					int status = EnvironmentUtils.getNetworkStatus(activity);
					// -1 表示无网络
					if (status == EnvironmentUtils.NO_INTNET_CONNECTION) {
						return;
					} else {
						if (vo != null && downloadList != null) {
							if (vo.getAudioId().equals(audio.getAudioId())) {
								break;
							}
						}
					}
					index++;
				}
			}
			// getChildAt indexes on-screen children only, so subtracting the first visible
			// position maps chapter 12 with first visible 10 to child 2. Off-screen rows yield
			// null.
			View convertView = listView.getChildAt(index - visiblePosition);
			if (convertView != null) {
				ViewHolder holder = new ViewHolder();
				holder.mine_ld_text = (TextView) convertView
						.findViewById(R.id.mine_ld_text_download);
				holder.mine_ld_progressbar = (ProgressBar) convertView
						.findViewById(R.id.mine_ld_progressbar_download);
				holder.mine_ld_image = (ImageView) convertView
						.findViewById(R.id.mine_ld_image_download);
				holder.mine_ld_imagepause = (ImageView) convertView
						.findViewById(R.id.mine_ld_imagepause_download);
				holder.mine_ld_imagewait = (ImageView) convertView
						.findViewById(R.id.mine_ld_imagewait_download);
				holder.mine_ld_deleteimage = (ImageView) convertView
						.findViewById(R.id.mine_ld_deleteimage_download);
				holder.mine_ld_bendi = (ImageView) convertView
						.findViewById(R.id.mine_ld_bendi_download);
				// A percent of -1 hides the progress, pause, wait and local icons and leaves the
				// download button as it was. A percent of 0 changes nothing. Values 1 to 99 show
				// the button and the progress bar, and 100 or more shows the local icon alone.
				if (percent == -1) {
					holder.mine_ld_progressbar.setVisibility(View.GONE);
					holder.mine_ld_imagepause.setVisibility(View.GONE);
					holder.mine_ld_imagewait.setVisibility(View.GONE);
					holder.mine_ld_bendi.setVisibility(View.GONE);
				} else if (percent > 0) {
					if (percent >= 100) {
						holder.mine_ld_bendi.setVisibility(View.VISIBLE);
						holder.mine_ld_image.setVisibility(View.GONE);
						holder.mine_ld_progressbar.setVisibility(View.GONE);
						holder.mine_ld_imagepause.setVisibility(View.GONE);
						holder.mine_ld_imagewait.setVisibility(View.GONE);
					} else {
						holder.mine_ld_image.setVisibility(View.VISIBLE);
						holder.mine_ld_progressbar.setVisibility(View.VISIBLE);
						holder.mine_ld_progressbar.setProgress(percent);
						holder.mine_ld_bendi.setVisibility(View.GONE);
						holder.mine_ld_imagepause.setVisibility(View.GONE);
						holder.mine_ld_imagewait.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.mine_local_download_list_audio_item, null);
			viewHolder.mine_ld_text = (TextView) view
					.findViewById(R.id.mine_ld_text_download);
			viewHolder.mine_ld_progressbar = (ProgressBar) view
					.findViewById(R.id.mine_ld_progressbar_download);
			viewHolder.mine_ld_image = (ImageView) view
					.findViewById(R.id.mine_ld_image_download);
			viewHolder.mine_ld_imagepause = (ImageView) view
					.findViewById(R.id.mine_ld_imagepause_download);
			viewHolder.mine_ld_imagewait = (ImageView) view
					.findViewById(R.id.mine_ld_imagewait_download);
			viewHolder.mine_ld_deleteimage = (ImageView) view
					.findViewById(R.id.mine_ld_deleteimage_download);
			viewHolder.mine_ld_bendi = (ImageView) view
					.findViewById(R.id.mine_ld_bendi_download);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The checks below run in order, and each later match overrides earlier ones: current
		// download, then file present, then downloading status without a file, then presence in
		// the service queue, which wins and shows the row as waiting.
		if (downloadList != null) {
			viewHolder.mine_ld_text.setText(downloadList.get(position)
					.getAudioName());
			// The chapter the service is fetching shows the button and the service's shared
			// percent.
			if (DownLoadService.currentAudio != null) {
				if (downloadList.get(position).getAudioId()
						.equals(DownLoadService.currentAudio.getAudioId())) {
					viewHolder.mine_ld_image.setVisibility(View.VISIBLE);
					viewHolder.mine_ld_bendi.setVisibility(View.GONE);
					viewHolder.mine_ld_progressbar.setVisibility(View.VISIBLE);
					viewHolder.mine_ld_progressbar
							.setProgress(DownLoadService.percent);
					viewHolder.mine_ld_imagepause.setVisibility(View.GONE);
					viewHolder.mine_ld_imagewait.setVisibility(View.GONE);
				}
			}

			// A chapter counts as local when its audio id appears among the names returned for its
			// book.
			List<String> downloadFileAudioList = FileUtils
					.getDownLoadFileNameList(downloadList.get(position)
							.getBookId());
			if (downloadFileAudioList != null
					&& downloadFileAudioList.contains(downloadList
							.get(position).getAudioId())) {
				viewHolder.mine_ld_image.setVisibility(View.GONE);
				viewHolder.mine_ld_bendi.setVisibility(View.VISIBLE);
				viewHolder.mine_ld_progressbar.setVisibility(View.GONE);
				viewHolder.mine_ld_imagepause.setVisibility(View.GONE);
				viewHolder.mine_ld_imagewait.setVisibility(View.GONE);
			}
			// A chapter with downloading status but no file yet is shown as paused.
			if (downloadFileAudioList != null
					&& !downloadFileAudioList.contains(downloadList
							.get(position).getAudioId())
					&& downloadList.get(position).getDownloadStatus()
							.equals(DownLoadService.DOWNLOAD_STATUS_DOWNLOADING)) {
				viewHolder.mine_ld_image.setVisibility(View.GONE);
				viewHolder.mine_ld_bendi.setVisibility(View.GONE);
				viewHolder.mine_ld_progressbar.setVisibility(View.GONE);
				viewHolder.mine_ld_imagepause.setVisibility(View.VISIBLE);
				viewHolder.mine_ld_imagewait.setVisibility(View.GONE);
			}
			// Any chapter still in the service queue is shown as waiting.
			if (DownLoadService.downloadList != null
					&& DownLoadService.downloadList.size() > 0) {
				for (DownLoadAudio vo : DownLoadService.downloadList) {
					if (downloadList.get(position).getAudioId()
							.equals(vo.getAudioId())) {
						viewHolder.mine_ld_image.setVisibility(View.GONE);
						viewHolder.mine_ld_bendi.setVisibility(View.GONE);
						viewHolder.mine_ld_imagepause.setVisibility(View.GONE);
						viewHolder.mine_ld_imagewait.setVisibility(View.VISIBLE);
						viewHolder.mine_ld_progressbar.setVisibility(View.GONE);
					}
				}
			}
			// The listeners below capture this holder so that a click changes this row's views.
			final ViewHolder holder = viewHolder;
			// Tapping the download button shows the paused icon and calls binder.removeItem with
			// this chapter.
			viewHolder.mine_ld_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.mine_ld_image.setVisibility(View.GONE);
					holder.mine_ld_bendi.setVisibility(View.GONE);
					holder.mine_ld_imagepause.setVisibility(View.VISIBLE);
					holder.mine_ld_imagewait.setVisibility(View.GONE);
					activity.binder
							.removeItem(downloadList.get(position));
				}
			});
			viewHolder.mine_ld_bendi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(activity, "已下载完成", Toast.LENGTH_SHORT).show();
				}
			});
			// Tapping paused shows waiting and passes the chapter to activity.addAudio.
			viewHolder.mine_ld_imagepause
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							holder.mine_ld_image.setVisibility(View.GONE);
							holder.mine_ld_bendi.setVisibility(View.GONE);
							holder.mine_ld_imagepause
									.setVisibility(View.GONE);
							holder.mine_ld_imagewait.setVisibility(View.VISIBLE);
							activity.addAudio(downloadList.get(position));
						}
					});
			// Tapping waiting reverses the queueing: it shows paused and calls binder.removeItem
			// with the chapter.
			viewHolder.mine_ld_imagewait
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							holder.mine_ld_image.setVisibility(View.GONE);
							holder.mine_ld_bendi.setVisibility(View.GONE);
							holder.mine_ld_imagepause
									.setVisibility(View.VISIBLE);
							holder.mine_ld_imagewait.setVisibility(View.GONE);
							activity.binder
									.removeItem(downloadList.get(position));
						}
					});
			// Opens a confirmation dialog built from mine_local_download_dialog. Only confirm
			// acts; cancel just dismisses the dialog.
			viewHolder.mine_ld_deleteimage
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							View view = LayoutInflater.from(activity).inflate(
									R.layout.mine_local_download_dialog, null);
							final Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
							dialog.setContentView(view);
							dialog.show();
							mine_ld_queren = (ImageButton) view
									.findViewById(R.id.mine_local_download_queren_btn);
							mine_ld_quxiao = (ImageButton) view
									.findViewById(R.id.mine_local_download_quxiao_btn);
							prompt_text = (TextView) view
									.findViewById(R.id.mine_local_download_prompt_text);
							prompt_text.setText("您确定要删除该下载章节吗？");
							mine_ld_queren
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Deletes the chapter's file first, then calls
											// binder.removeItem, then sends LD_DEL to the Handler
											// with the row position in arg1 and alldelete in arg2.
											// downloadList itself is not changed here.
											FileUtils.delSingleFile(
													bookentity.getBIdNo(),
													downloadList.get(position)
															.getAudioId());
											if (downloadList.size() == 1) {
												alldelete = 1;
											}
											activity.binder
													.removeItem(downloadList
															.get(position));
											Message message = handler
													.obtainMessage();
											message.arg1 = position;
											message.arg2 = alldelete;
											message.what = LocalDownloadActivity.LD_DEL;
											message.sendToTarget();
											
											dialog.dismiss();
										}
									});
							mine_ld_quxiao
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}
					});
		}
		return view;
	}

	/**
	 * Holds one row's child views. getView keeps it in the view tag, while updateView builds a
	 * fresh one through findViewById for the row it repaints.
	 */
	class ViewHolder {
		TextView mine_ld_text;
		ProgressBar mine_ld_progressbar;
		ImageView mine_ld_image;
		ImageView mine_ld_imagepause;
		ImageView mine_ld_imagewait;
		ImageView mine_ld_deleteimage;
		ImageView mine_ld_bendi;
	}
}
