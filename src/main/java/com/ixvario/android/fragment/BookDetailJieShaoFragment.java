/*
 * Builds the introduction page from the book its BookDetailActivity holds: three header lines,
 * then one text block that joins the description with the author's and the announcer's
 * introductions. The book is read only in onCreateView, so the page shows it as it was when the
 * view was made.
 */
package com.ixvario.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.entity.BookEntity;

/**
 * The introduction page of the book detail: the book's name, author and announcer, its
 * description, and the author's and the announcer's introductions where the book has them.
 */
@SuppressLint("ValidFragment")
public class BookDetailJieShaoFragment extends Fragment {
	private BookDetailActivity context;

	/**
	 * context must be set before the view is created, because onCreateView reads the book from it.
	 */
	public BookDetailJieShaoFragment(BookDetailActivity activity) {
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookdetail_jieshao_fragment, container, false);
		BookEntity bookEntity = context.getBookEntity();
		((TextView) view.findViewById(R.id.bookname_tv)).setText(bookEntity.getBNameCode());
		((TextView) view.findViewById(R.id.author_name_tv)).setText("作者：" + bookEntity.getBAuthorNameCode());
		((TextView) view.findViewById(R.id.broadcast_tv)).setText("演播：" + bookEntity.getBAnnouncerNameCode());

		// For example, description "A" with only an author introduction "B" gives "A\n\n作者简介：\nB".
		// A null description adds nothing, and a null or empty introduction leaves out its heading
		// as well.
		StringBuilder introduce = new StringBuilder();
		if (bookEntity.getBSimpleDescrCode() != null) {
			introduce.append(bookEntity.getBSimpleDescrCode());
		}
		if (bookEntity.getBAuthorSimpleDescrCode() != null
				&& bookEntity.getBAuthorSimpleDescrCode().length() > 0) {
			introduce.append("\n\n作者简介：\n").append(bookEntity.getBAuthorSimpleDescrCode());
		}
		if (bookEntity.getBAnnouncerSimpleDescrCode() != null
				&& bookEntity.getBAnnouncerSimpleDescrCode().length() > 0) {
			introduce.append("\n\n演播者简介：\n").append(bookEntity.getBAnnouncerSimpleDescrCode());
		}
		((TextView) view.findViewById(R.id.bookdetail_introduce)).setText(introduce.toString());
		return view;
	}
}
