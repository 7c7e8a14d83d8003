/*
 * Builds a horizontal strip of tab items inside a single TableRow, inflating each item from a
 * layout resource and filling in its text and, optionally, an image. Each added item is tagged
 * with its index in the row, recorded in m_items, and given this view as its click listener. A
 * click marks that child as selected. If its index differs from the stored selection, a bound
 * ViewAnimator switches to that child and the focus listener is told; a click on the already
 * selected item goes to the item-click listener instead.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Vector;

public class TabView extends TableLayout implements View.OnClickListener {
	
	/**
	 * Every tab lives in this one TableRow, so the table itself only ever holds a single row.
	 */
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_container = new TableRow(context);
		this.m_items = new Vector<View>();
		this.addView(this.m_container);
	}

	/**
	 * These ids are only stored here and are used later when items are inflated; a backgroundColor
	 * of 0 leaves the row background untouched.
	 */
	public TabView(Context context, AttributeSet attrs, int itemLayout,int textId,int imageId, int backgroundColor) {
		this(context, attrs);
		this.m_itemLayout = itemLayout;
		this.m_textId = textId;
		this.m_imageId = imageId;
		this.m_backgroundColor = backgroundColor;
	}
	
	public TabView(Context context, AttributeSet attrs, int itemLayout,int textId,int imageId) {
		this(context, attrs, itemLayout, textId, imageId, 0);
	}

	/**
	 * An imageId of 0 makes addItem(int,int) skip setting an image.
	 */
	public TabView(Context context, AttributeSet attrs, int itemLayout,int textId) {
		this(context, attrs, itemLayout, textId, 0 );
	}
	
	private TableRow m_container;
	/**
	 * Items in the order they were added; getViewByPosition indexes it and setEnabled walks it.
	 */
	private Vector<View> m_items;
	
	private OnTabFocusChangedListener m_tabFocusChangedlistener;
	private OnTabItemClickListener m_tabItemClickedListener;
	
	/**
	 * When set, its displayed child follows the selected tab index, so its children line up with
	 * the tabs by position.
	 */
	private ViewAnimator m_bindingView;

	private int m_itemLayout;
	private int m_textId;
	private int m_imageId;
	private int m_backgroundColor;
	/**
	 * A nonzero header layout switches the addItems overloads that check it into
	 * header/body/footer mode.
	 */
	private int m_layoutHeader;
	private int m_layoutBody;
	private int m_layoutFooter;
	/**
	 * 设置子项资源文件
	 * @param layout 条目布局
	 * @param textId 文本资源id 无返回0
	 * @param imageId 图片资源id 无返回0
	 * @param backgroundColor 背景颜色id
	 */
	public void setView(int layout,int textId,int imageId,int backgroundColor){
		this.m_itemLayout = layout;
		this.m_textId = textId;
		this.m_imageId = imageId;
		this.m_backgroundColor = backgroundColor;
	}
	
	public void setView(int layout,int textId,int imageId){
		setView(layout, textId, imageId, 0);
	}
	
	public void setViewLayouts(int header, int body, int footer){
		this.m_layoutHeader = header;
		this.m_layoutBody = body;
		this.m_layoutFooter = footer;
	}
	
	/**
	 * m_items is set in the constructor, so the null branch is not reached after construction; an
	 * out-of-range position throws from Vector.get.
	 */
	public View getViewByPosition(int position){
		return this.m_items != null ? this.m_items.get(position) : null;
	}
	
	/**
	 * 添加子项View并设置事件监听
	 * @param item
	 */
	private void addItem(View item){
		// The tag is the child count before adding, which equals the item's index in the row: the
		// third item added gets tag 2. onClick reads this Integer tag as the tab position.
		item.setTag( this.m_container.getChildCount() );
		this.m_container.addView(item);
		// The colour is applied to the row, not to the item, and is resolved again on every add.
		if(this.m_backgroundColor != 0)
			this.m_container.setBackgroundColor( this.getResources().getColor( this.m_backgroundColor ) );
		item.setOnClickListener(this);
		// The public overloads repeat this check after calling here, so the contains test keeps
		// each item in m_items only once.
		if( !this.m_items.contains(item) )
			this.m_items.add(item);
	}
	/**
	 * 添加字符串子项
	 * 配合setView使用
	 * @param item
	 */
	public View addItem(String item){
		// Nothing is added and null is returned until an item layout has been set.
		if(this.m_itemLayout == 0)
			return null;
		// Inflating against the row with attachToRoot false gives the item the row's layout
		// params, and addItem(View) then attaches it.
		View tmpView = LayoutInflater.from(this.getContext()).inflate(this.m_itemLayout, m_container, false);
		this.addItem(tmpView);
		// With a zero text id, the text is set only if the inflated root is itself a TextView;
		// otherwise the item shows no text.
		if(this.m_textId != 0){
			TextView text = tmpView.findViewById(this.m_textId);
			text.setText(item);
		}else if(tmpView instanceof TextView){
			((TextView)tmpView).setText(item);
		}
		if( !this.m_items.contains(tmpView) )
			this.m_items.add(tmpView);
		return tmpView;
	}
	
	public View addItem(int textId){
		return addItem( this.getContext().getString(textId) );
	}
	
	/**
	 * The imageId argument is a drawable resource, shown only when an image view id was
	 * configured.
	 */
	public View addItem(int textId,int imageId){
		View result = this.addItem(textId);
		if(result != null && this.m_imageId != 0){
			ImageView image = result.findViewById(this.m_imageId);
			image.setImageResource(imageId);
		}
		if( result != null && !this.m_items.contains(result) )
			this.m_items.add(result);
		return result;
	}
	/**
	 * 添加多个项
	 * 多个项以资源形式加入
	 * @param texts
	 */
	public void addItems(int[] texts) {
		// Header mode example with four texts: index 0 uses the header layout, 1 and 2 the body
		// layout, and 3 the footer layout. A single text gives only a header, and an empty array
		// throws at texts[0].
		if (this.m_layoutHeader != 0) {
			// A textviewId of 0 means the header, body and footer layouts must have a TextView as
			// their root.
			this.addItem(this.m_layoutHeader, 0, texts [ 0 ]);
			int idx = 1;
			for ( ; idx < texts.length - 1; ++idx )
				this.addItem(this.m_layoutBody, 0, texts[idx]);
			
			if (texts.length > 1)
				this.addItem(this.m_layoutFooter, 0, texts [ texts.length - 1 ]);
			
		} else {
			for (int txt : texts)
				this.addItem(txt);
		}
	}
	
	public void addItems(String[] texts){
		if(this.m_layoutHeader != 0){
			this.addItem(this.m_layoutHeader, 0, texts [ 0 ]);
			int idx = 1;
			for ( ; idx < texts.length - 1; ++idx )
				this.addItem(this.m_layoutBody, 0, texts[idx]);
			if (texts.length > 1)
				this.addItem(this.m_layoutFooter, 0, texts [ texts.length - 1 ]);
		}
		else
			for (String txt : texts)
				this.addItem(txt);
	}
	
	/**
	 * images is read at the same index as texts, so it must be at least as long as texts.
	 */
	public void addItems(int textviewId, int[] texts, int imageviewId, int[] images){
		if (this.m_layoutHeader != 0) {
			this.addItem(this.m_layoutHeader, textviewId, texts[0], imageviewId, images[ 0 ]);
			int idx = 1;
			for ( ; idx < texts.length - 1; ++idx )
				this.addItem(m_layoutBody, textviewId, texts[ idx ], imageviewId, images[ idx ]);
			if (texts.length > 1)
				this.addItem(m_layoutFooter, textviewId, texts[ texts.length - 1 ], imageviewId, images[ texts.length - 1 ]);
		} else {
			int idx = 0;
			for (int txt : texts) {
				this.addItem(this.m_itemLayout, textviewId, txt, imageviewId, images[idx++]);
			}
		}
	}
	
	public void addItems(int textviewId, String[] texts, int imageviewId, int[] images){
		if (this.m_layoutHeader != 0) {
			this.addItem(this.m_layoutHeader, textviewId, texts[0], imageviewId, images[ 0 ]);
			int idx = 1;
			for ( ; idx < texts.length - 1; ++idx )
				this.addItem(m_layoutBody, textviewId, texts[idx], imageviewId, images[ idx ]);
			if (texts.length > 1)
				this.addItem(m_layoutFooter, textviewId, texts[ texts.length - 1 ], imageviewId, images[ texts.length - 1 ]);
		} else {
			int idx = 0;
			for (String txt : texts) {
				this.addItem(this.m_itemLayout, textviewId, txt, imageviewId, images[idx++]);
			}
		}
	}
	
	/**
	 * Uses the layout, text id and image id stored by setView or a constructor.
	 */
	public void addItems(String[] texts, int[] images){
		int idx = 0;
		for (String txt : texts) {
			this.addItem(this.m_itemLayout, m_textId, txt, m_imageId, images[idx++]);
		}
	}
	
	public void addItems(int[] texts, int[] images){
		int idx = 0;
		for (int txt : texts) {
			this.addItem(this.m_itemLayout, m_textId, txt, m_imageId, images[idx++]);
		}
	}
	/**
	 * 用指定布局添加文本子项，textviewId为0时布局本身即为TextView
	 */
	public View addItem(int resource, int textviewId, int textAsset){
		LayoutInflater layout = LayoutInflater.from(this.getContext());
		View item = layout.inflate(resource, m_container, false);
		this.addItem(item);
		// With textviewId 0, the inflated root is cast to TextView.
		TextView textview = textviewId == 0 ? (TextView) item : item.findViewById( textviewId );
		textview.setText( textAsset );
		if( !this.m_items.contains(item) )
			this.m_items.add(item);
		return item;
	}
	
	public View addItem(int resource, int textviewId, String textAsset) {
		LayoutInflater layout = LayoutInflater.from( this.getContext() );
		View item = layout.inflate(resource, m_container, false);
		this.addItem(item);
		TextView textview = textviewId == 0 ? (TextView) item : item.findViewById( textviewId );
		textview.setText( textAsset );
		if( !this.m_items.contains(item) )
			this.m_items.add(item);
		return item;
	}
	
	public View addItem(int resource, int textviewId, int textAsset, int imageviewId, int imageAsset){
		LayoutInflater layout = LayoutInflater.from(this.getContext());
		View item = layout.inflate(resource, m_container, false);
		this.addItem(item);
		TextView textview;
		// A text resource of 0 leaves the text unset; the image is set only when both its view id
		// and its resource are nonzero.
		if (textAsset != 0) {
			if ( textviewId != 0 )
				textview = item.findViewById(textviewId);
			else
				textview = (TextView) item;
			textview.setText(textAsset);
		}
		if (imageviewId != 0 && imageAsset != 0 ) {
			ImageView imageview = item.findViewById(imageviewId);
			imageview.setImageResource(imageAsset);
		}
		if( !this.m_items.contains(item) )
			this.m_items.add(item);
		return item;
	}
	
	public View addItem(int resource, int textviewId, String textAsset, int imageviewId, int imageAsset){
		LayoutInflater layout = LayoutInflater.from( this.getContext() );
		View item = layout.inflate(resource, m_container, false);
		this.addItem(item);
		TextView textview;
		// A null or empty string leaves the text view untouched.
		if ( !TextUtils.isEmpty(textAsset) ) {
			if( textviewId != 0 )
				textview = item.findViewById(textviewId);
			else
				textview = (TextView) item;
			textview.setText(textAsset);
		}
		if (imageviewId != 0 && imageAsset != 0) {
			ImageView imageview = item.findViewById(imageviewId);
			imageview.setImageResource(imageAsset);
		}
		if( !this.m_items.contains(item) )
			this.m_items.add(item);
		return item;
	}
	
	/**
	 * 添加变动事件监听器
	 * @param listener
	 */
	public void setOnTabFocusChangedListener(OnTabFocusChangedListener listener){
		this.m_tabFocusChangedlistener = listener;
	}
	
	public void setOnTabItemClickListener(OnTabItemClickListener listener){
		this.m_tabItemClickedListener = listener;
	}
	
	public void bindView(ViewAnimator view){
		this.m_bindingView = view;
	}
	/**
	 * 设置当前项 
	 * @param position
	 */
	public void setSelection(int position) {
		// Going through onClick means a disabled view ignores this call. Selecting the current
		// index fires the item-click listener rather than a focus change.
		this.onClick(this.m_container.getChildAt(position));
	}
	/**
	 * 获取当前项
	 */
	public int getSelection(){
		// -1 until the first item has been selected.
		return this.m_focusedItem;
	}
	/**
	 * 改变项焦点
	 * @param item
	 */
	private void changeFocus(View item) {
		int tmpCount = this.m_container.getChildCount();
		for(int idx = 0; idx < tmpCount; ++idx){
			View itemView = this.m_container.getChildAt(idx);
			// Only the passed view ends up selected; a view that is not in the row clears every
			// selection.
			itemView.setSelected(itemView == item);
		}
	}

	private int m_focusedItem = -1;
	/**
	 * 项点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks are ignored while disabled, including those that come from setSelection.
		if( !this.isEnabled() )
			return;
		
		this.changeFocus(v);
		Object tag = v.getTag();
		if(tag instanceof Integer){
			int idx = (Integer) tag;
			// Example: with selection 1, a click on tag 2 stores 2 and reports position 2 with
			// previous 1; a second click on tag 2 goes to the item-click listener.
			if(this.m_focusedItem != idx){
				int tmpPrevious = this.m_focusedItem;
				this.m_focusedItem = idx;
				this.notifyTabFocusChanged(v, this.m_focusedItem, tmpPrevious);
				
			}else if( this.m_tabItemClickedListener != null)
				this.m_tabItemClickedListener.onTabItemClicked(this, v, idx);
		}
	}

	/**
	 * 通知项焦点改变
	 * @param view
	 * @param selection
	 * @param previous
	 */
	private void notifyTabFocusChanged(View view, int selection, int previous) {
		// The bound view switches before the listener runs, so the listener already sees the new
		// child displayed.
		if (this.m_bindingView != null) {
			this.m_bindingView.setDisplayedChild(selection);
		}
		if (this.m_tabFocusChangedlistener != null) {
			this.m_tabFocusChangedlistener.onTabFocusChanged(this, view, selection, previous);
		}
	}
	/**
	 * 覆盖方法
	 * 设置各项状态
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling also removes each item's click listener, and enabling puts this view back as
		// the listener.
		for(View view : this.m_items){
			view.setEnabled(enabled);
			view.setOnClickListener( enabled ? this : null );
		}
	}
	/**
	 * 焦点改变事件
	 */
	public static interface OnTabFocusChangedListener {
		/**
		 * previous is -1 for the first selection.
		 */
		public void onTabFocusChanged(TabView sender, View selectedView, int position, int previous);
	}
	/**
	 * 项点击事件
	 */
	public static interface OnTabItemClickListener {
		public void onTabItemClicked(TabView sender, View item, int position);
	}
}
