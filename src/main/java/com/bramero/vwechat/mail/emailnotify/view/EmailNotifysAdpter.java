/*
 * Adapter that draws notification entries and picks a row layout from each entry's getProtrait
 * value: 0 for the top text, 1 for an email row, and 2 and 3 for rows on the shared bind layout.
 * Each holder extends BaseViewHolder, which keeps the bound entry and fills in its text and time.
 * It also turns a long press on the content into a one-item delete dialog that reports the entry
 * to longClickListener. Clicks on an email row, on the tail link of a bind row, or on the content
 * of an error row go to itemClickListener; the error row first sets its entry's type to 2.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.presenter.OnItemClickListener;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.List;

class EmailNotifysAdpter extends RecyclerView.Adapter  {
	
	
	@NBSInstrumented
	private abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
		protected TextView contentView;
		private TextView timeView;
		protected ChatEntity entity;
		public BaseViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView)itemView.findViewById(R.id.time);
			itemView.findViewById(R.id.content).setOnLongClickListener(this);
		}
		
		public void bind(ChatEntity entity)
		{
			this.entity = entity;
			contentView.setText(entity.getContent());
			timeView.setText(EmailNotifyUtilModel.getInstance().formatTime(entity.getTvInfoTime()));
		}
		
		@Override
		public boolean onLongClick(final View v) {
			NBSActionInstrumentation.onLongClickEventEnter(v, this);
			String[] data = new String[]{"删除"};
			new MyAlertDialog.Builder(v.getContext()).setCanceledOnTouchOutside(true).setItems(data, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					// The entity field is read when the item is chosen, so the dialog reports
					// whichever entry this holder shows at that moment.
					if(longClickListener!=null)
						longClickListener.onItemClick(null, entity);
				}
			}).setCancelable(true).show();
			NBSActionInstrumentation.onLongClickEventExit();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
		
	}
	
	
	
	private class TopWelecomViewHolder extends BaseViewHolder {
		TopWelecomViewHolder(View itemView) {
			super(itemView);
			contentView = (TextView)itemView.findViewById(R.id.content);
		}
	}
	
	
	
	@NBSInstrumented
	private class EmailViewHolder extends BaseViewHolder implements View.OnClickListener {
		TextView nameView;
		ImageView headView;
		
		EmailViewHolder(View view) {
			super(view);
			// Both the whole row and its content view send clicks to the same listener.
			view.setOnClickListener(this);
			view.findViewById(R.id.content).setOnClickListener(this);
			nameView = (TextView)view.findViewById(R.id.name);
			headView = (ImageView)view.findViewById(R.id.head);
			// In this layout the subject text serves as contentView.
			contentView = (TextView)view.findViewById(R.id.subject);
		}
		
		
		@Override
		public void bind(ChatEntity entity) {	
			super.bind(entity);
			nameView.setText(entity.getName());		
			
			DefaultHeadUtil.getInstance().setDefaultHead("5", getAvatarText(),  headView);
		}
		
		
		/**
		 * Keeps the first two characters of the name; for example "Mailer" gives "Ma". When
		 * StringUtils finds the name empty it uses a fixed placeholder instead.
		 */
		private String getAvatarText() {
			
			String avatarText = entity.getName();
			if(StringUtils.isNotEmpty(avatarText)){
				if (avatarText.length() > 2) {
					avatarText = avatarText.substring(0, 2);
				} 
			}else{
				avatarText ="未知";
			}
			
		    return avatarText;
		  }
		
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			if(itemClickListener!=null) {
				itemClickListener.onItemClick(v,entity);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}
	
	private class BindViewHolder extends TopWelecomViewHolder {

		BindViewHolder(final View itemView) {
			super(itemView);			
		}

		@Override
		public void bind(ChatEntity entity) {
			super.bind(entity);						
			String str = entity.getContent();
			int length = str.length();
			SpannableString ss = new SpannableString(str);
			ClickableSpan clickableSpan = new ClickableSpan() {				
				@Override
				public void onClick(View widget) {
					NBSActionInstrumentation.onClickEventEnter(widget, this);
					if(itemClickListener!=null)
						itemClickListener.onItemClick(widget, BindViewHolder.this.entity);
					NBSActionInstrumentation.onClickEventExit();
				}
			};
			// The last four characters form the link: content of length 20 spans 16 to 20. Content
			// shorter than four characters gives a negative start, and setSpan rejects it.
			int start = length-4;
			ss.setSpan(clickableSpan, start, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			//去下划线
			UnderlineSpan unlineSpan = new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(unlineSpan, start, length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
			// Colours only the link part with the certifice_step colour resource.
			ss.setSpan(new ForegroundColorSpan(contentView.getResources().getColor(R.color.certifice_step)), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.contentView.setText(ss);

			// LinkMovementMethod is needed for the ClickableSpan to receive taps.
			this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	
	private class ErroePasswordViewHolder extends TopWelecomViewHolder {

		ErroePasswordViewHolder(final View itemView) {
			super(itemView);			
		}

		@Override
		public void bind(ChatEntity entity) {
			super.bind(entity);						
			String str = entity.getContent();
			int length = str.length();
			this.contentView.setText(str);
			// A new listener is set on every bind and replaces the previous one on the recycled
			// view.
			contentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if(itemClickListener!=null) {
					  // Switches the entry to type 2 so the presenter treats it as a bind entry;
					  // getItemViewType will also report type 2 for it on the next rebind.
					  ErroePasswordViewHolder.this.entity.setProtrait(2);
					  itemClickListener.onItemClick(v,ErroePasswordViewHolder.this.entity);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	
	
	private OnItemClickListener itemClickListener;
	private List<ChatEntity> entities;
	private OnItemClickListener longClickListener;

	@Override
	public int getItemCount() {
		// When no list has been set yet, the count is zero rows.
		return entities==null?0:entities.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The entry's type number is used directly as the view type and matches the cases in
		// onCreateViewHolder.
		return entities.get(position).getProtrait();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {		
		case 0:
			return new TopWelecomViewHolder(LayoutInflater.from(parent.getContext()).inflate(
					R.layout.email_notifys_top, null));
		case 1:
			return new EmailViewHolder(LayoutInflater.from(parent.getContext()).inflate(
					R.layout.email_notifys_item, null));
		case 3:
			return new ErroePasswordViewHolder(LayoutInflater.from(parent.getContext()).inflate(
					R.layout.email_notifys_bind, null));
		// Types 2 and 3 inflate the same layout but react to taps on the content differently.
		case 2:
			return new BindViewHolder(LayoutInflater.from(parent.getContext()).inflate(
					R.layout.email_notifys_bind, null));
		
		default:
			break;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each holder created above extends BaseViewHolder, so this cast holds.
		BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
		baseViewHolder.bind(entities.get(position));
	}	

	void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	void setLongClickListener(OnItemClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	void setEntities(List<ChatEntity> entities) {
		// Keeps the caller's list itself, so later changes to that list show after a notify.
		this.entities = entities;
		this.notifyDataSetChanged();
	}
}
