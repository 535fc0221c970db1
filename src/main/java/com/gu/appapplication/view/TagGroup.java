package com.gu.appapplication.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gu.appapplication.data.TagData;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in wrapping rows; checked tags are highlighted.
 * <ul>
 * <li>Look mode: tags only show, and a tap reaches the group's own click listener.</li>
 * <li>With an OnTagChangeListener the group is editable: it ends with an input where a new tag is
 * typed (onTextChange) and committed with the keyboard's done key or submitTag() (onAppend);
 * tapping a tag removes it (onDelete).</li>
 * <li>Otherwise tapping a tag toggles it: onTagClick(tag, true) asks to check it, false to
 * uncheck it.</li>
 * </ul>
 * The listeners own the data: they change the list and hand it back through setTags.
 */
public class TagGroup extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(String tag, boolean isAdd);
	}

	public interface OnTagChangeListener {
		void onAppend(TagGroup tagGroup, String tag);

		void onDelete(TagGroup tagGroup, String tag);

		void onTextChange();
	}

	private List<TagData> tags = new ArrayList<TagData>();
	private boolean lookmode;
	private OnTagClickListener clickListener;
	private OnTagChangeListener changeListener;
	private EditText input;
	private int spacing;

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setTags(List<TagData> tags) {
		this.tags = tags;
		render();
	}

	public void setLookmode(boolean lookmode) {
		this.lookmode = lookmode;
		render();
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		clickListener = l;
	}

	public void setOnTagChangeListener(OnTagChangeListener l) {
		changeListener = l;
		render();
	}

	/** Commits the text typed in the input, if any, as a new tag. */
	public void submitTag() {
		if (input == null) {
			return;
		}
		String tag = input.getText().toString().trim();
		if (tag.length() > 0 && changeListener != null) {
			changeListener.onAppend(this, tag);
		}
	}

	private void render() {
		boolean hadFocus = input != null && input.hasFocus();
		removeAllViews();
		input = null;
		int pad = spacing / 2;
		for (final TagData tag : tags) {
			TextView tv = new TextView(getContext());
			tv.setText(tag.getTagName());
			tv.setPadding(spacing, pad, spacing, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(spacing * 2);
			bg.setStroke(2, 0xFF1E88E5);
			bg.setColor(tag.isIschecked() ? 0xFF1E88E5 : Color.WHITE);
			tv.setBackgroundDrawable(bg);
			tv.setTextColor(tag.isIschecked() ? Color.WHITE : 0xFF1E88E5);
			if (!lookmode) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (changeListener != null) {
							changeListener.onDelete(TagGroup.this, tag.getTagName());
						} else if (clickListener != null) {
							clickListener.onTagClick(tag.getTagName(), !tag.isIschecked());
						}
					}
				});
			}
			addView(tv);
		}
		if (changeListener != null && !lookmode) {
			input = new EditText(getContext());
			input.setHint("添加标签");
			input.setSingleLine();
			input.setMinWidth(spacing * 12);
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					submitTag();
					return true;
				}
			});
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					changeListener.onTextChange();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			addView(input);
			if (hadFocus) {
				input.requestFocus();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = place(width, false);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** Flows the children into rows of the given width, laying them out if asked; returns the height. */
	private int place(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
