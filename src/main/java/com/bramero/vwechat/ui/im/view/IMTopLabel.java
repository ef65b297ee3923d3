/*
 * A shortcut bar that inflates one of two layouts after XML inflation, chosen by oleFilter, and
 * sends each tap to an opener. Openers start an activity, open a cached HTML5 app through
 * SNManage, or first ask WorkAppModel for the app details and cache them. OA, company meeting and
 * announcement taps pass through dispatchWithAlert, which may first show a notice once per login
 * name and app id, kept in SharedPreferences, before calling dispatchAction. The bar registers a
 * data-change listener with the IMTopModel singleton when inflated and clears it when detached.
 * Callbacks cast the context to Activity to reach runOnUiThread, so the bar must live in an
 * Activity.
 */
package com.bramero.vwechat.ui.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.mail.model.IOnDataChanged;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.migushanpao.MGSPInitUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.videomeeting.activity.VideoMainActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.StringUtils;

/**
 * Shortcut bar on top of the IM list; its layout depends on whether the ol edition is active.
 */
@NBSInstrumented
public class IMTopLabel extends FrameLayout implements View.OnClickListener
{
	/**
	 * Looked up from R.id.unread in onFinishInflate; findViewById gives null when the inflated
	 * layout has no view with that id.
	 */
	private View unreadView;
	/**
	 * Set in onFinishInflate only for the non-ol layout; refreshManagerView looks both views up
	 * again when they are still null.
	 */
	private ImageView managerImage;
	private TextView managerTxt;
	
	/**
	 * Opens the company meeting app from the IMTopModel cache when it holds an entry. Otherwise it
	 * fetches the app details, caches the parsed DTO with savaSNObject, and when isAttend is not 1
	 * shows a non-cancelable dialog whose negative button opens AppDetailActivity. When isAttend
	 * is 1 the callback ends after caching, and nothing is opened in that pass.
	 */
	private void openCompanyMeeting()
	{
		CollectionAppDTO appDTO = IMTopModel.getInstance().getCompanyMeeting();
		if (appDTO != null)
		{
			SNManage.getInstance().openHTML5(getContext(), appDTO);
		}
		else
		{
			// Each callback wraps its UI work in runOnUiThread on the Activity, so toasts and
			// dialogs run on the main thread whichever thread delivers the result.
			workAppModel.getAppDetail("", new IRequestListener()
			{
				
				@Override
				public void onSuccess(Object json)
				{
					// The success payload must be a JSONObject holding an appDetailInfo string; a
					// null parse result shows the error toast and stops before anything is cached.
					String appDetailInfo = ((JSONObject)json).getString("appDetailInfo");
					CollectionAppDTO dto = JSON.parseObject(appDetailInfo, CollectionAppDTO.class);
					if (null == dto)
					{
						((Activity)getContext()).runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// Cached before the follow check, so the DTO is stored whether or not the
					// dialog follows.
					SNManage.getInstance().savaSNObject(dto);
					if(dto.getIsAttend()!=1)
					{
						((Activity)getContext()).runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								 MyAlertDialog.Builder mMyAlertDialog = new MyAlertDialog.Builder(getContext());
						            mMyAlertDialog.setTitle("");
						            mMyAlertDialog.setMessage("你还未关注本服务号").setCancelable(false)
						            .setPositiveButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	dialogInterface.cancel();
						                	dialogInterface.dismiss();
						                }
						            })
						            .setNegativeButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	getContext().startActivity(new Intent(getContext(), AppDetailActivity.class).putExtra("appId", ""));
						                }
						            });
						            
						            AlertDialog dialog = mMyAlertDialog.create();
						            dialog.show();
							}
						});
					}
				}
				
				@Override
				public void onFailed(Object json)
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Reached directly from the email entry, which both layouts wire; after starting the mail
	 * login screen it reports code 13 through CommonReq.reqLogIntf.
	 */
	private void openMail()
	{
		MailLoginActivity.start(getContext());
		CommonReq.getInstance(getContext()).reqLogIntf("13");
	}
	
	/**
	 * Opens the customer manager chat with the app id, name, logo, request type and SN_TYPE as
	 * extras. A null manager DTO and any exception while building, starting or uploading both end
	 * in the same error toast.
	 */
	private void openCustomManager()
	{
		AppDTO item=WorkBeachModelImpl.getCustomManager();
		if(item!=null){
		try
		{
			Intent intent;
			intent = new Intent(getContext(), ServiceNoIMActivity.class);
			intent.putExtra("app_id", item.getId());
			intent.putExtra("app_name", item.getName());
			intent.putExtra("app_url", item.getLogo());
			intent.putExtra("req_type", "customer");
			intent.putExtra("SN_TYPE", "3");
			getContext().startActivity(intent);
			// Runs after startActivity, so an exception thrown here still reaches the catch and
			// shows the toast even though the chat screen has already been started.
			checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(getContext()), "", "1", "customer", IMServiceNoUtil.decode(item.getId()));
		}
		catch (Exception e)
		{
			Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
		}
		}else{
			Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reached through dispatchAction for DISPATCH_MEETING; the list screen receives position 0.
	 */
	private void openAnnouncementList()
	{
		getContext().startActivity(new Intent(getContext(), AnnouncementListActivity.class).putExtra("position", 0));
	}
	
	/**
	 * Same cache-then-fetch flow as openCompanyMeeting, applied to the entry from
	 * IMTopModel.getOA.
	 */
	private void openOa()
	{
		CollectionAppDTO appDTO = IMTopModel.getInstance().getOA();
		// Logs whether the cache lacked the OA entry before either branch runs, so both the cached
		// and the fetched paths leave a trace.
		LogFileUtil.getInstance().writeUserLog("CollectionAppDTO == null: " + (appDTO == null));
		if (appDTO != null)
		{
			SNManage.getInstance().openHTML5(getContext(), IMTopModel.getInstance().getOA());
		}
		else
		{
			workAppModel.getAppDetail("", new IRequestListener()
			{
				
				@Override
				public void onSuccess(Object json)
				{
					String appDetailInfo = ((JSONObject)json).getString("appDetailInfo");
					CollectionAppDTO dto = JSON.parseObject(appDetailInfo, CollectionAppDTO.class);
					if (null == dto)
					{
						((Activity)getContext()).runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// Stored before isAttend is checked, exactly as in the company meeting flow.
					SNManage.getInstance().savaSNObject(dto);
					if(dto.getIsAttend()!=1)
					{
						((Activity)getContext()).runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								 MyAlertDialog.Builder mMyAlertDialog = new MyAlertDialog.Builder(getContext());
						            mMyAlertDialog.setTitle("");
						            mMyAlertDialog.setMessage("你还未关注本服务号").setCancelable(false)
						            .setPositiveButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	dialogInterface.cancel();
						                	dialogInterface.dismiss();
						                }
						            })
						            .setNegativeButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	getContext().startActivity(new Intent(getContext(), AppDetailActivity.class).putExtra("appId", ""));
						                }
						            });
						            
						            AlertDialog dialog = mMyAlertDialog.create();
						            dialog.show();
							}
						});
					}
				}
				
				@Override
				public void onFailed(Object json)
				{
					((Activity)getContext()).runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
	/**
	 * Shared by the OA, company meeting and one-line fallbacks, which fetch app details when
	 * IMTopModel has no cached entry.
	 */
	private WorkAppModel workAppModel = new WorkAppModelImpl();
	/**
	 * Any exception from the init step is swallowed, so the code 17 report below is sent whether
	 * or not init succeeded.
	 */
	private void openMgsp()
	{
		try{
			MGSPInitUtil.initShanpaoWithStep(getContext());
		}catch(Exception e){
			
		}
		CommonReq.getInstance(getContext()).reqLogIntf("17");
	}
	
	/**
	 * Public hook to redraw the customer manager entry. It does nothing under the ol layout,
	 * because the manager views exist only in the non-ol layout, and it repeats the same steps
	 * onFinishInflate runs for that entry.
	 */
	public void refreshManagerView(){
		if(!VWeChatApplication.getInstance().oleFilter(getContext())){
			if(null== managerImage){
				managerImage=(ImageView)findViewById(R.id.manager_image);
			}
			if(null== managerTxt){
				managerTxt=(TextView)findViewById(R.id.manager_txt);
			}
			AppDTO dto =	WorkBeachModelImpl.getCustomManager();
			// When no manager or no logo is known nothing changes, so the entry keeps whatever
			// image and name it already shows.
			if(dto!=null&&dto.getLogo()!=null){
				String iconUrl = URLConnect.createNewFileUrl(dto
						.getLogo());
				if(StringUtils.isNotEmpty(iconUrl)){
					// Glide is bound to the application rather than the view's Activity, and
					// GlideCircleTransform crops the logo before it is placed into managerImage.
					Glide.with(VWeChatApplication.getApplication())
					.load(iconUrl).crossFade()
					.transform(new GlideCircleTransform(VWeChatApplication.getApplication()))
					.into(managerImage);
				}
				// The name is set even when the built URL is empty and no image is loaded.
				managerTxt.setText(dto.getName());
			}
		}
	}
	
	private void refresh()
	{
	}
	
	/**
	 * Routes taps by view id, with the NBS enter and exit calls around the switch. Which ids can
	 * arrive depends on the layout: oa, oneline, msg_reach and company_meeting only under ol;
	 * manager, meeting and ll_my_grp only otherwise; email and step in both.
	 */
	@Override
	public void onClick(View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId())
		{
			case R.id.manager:
				openCustomManager();
				break;
			
			case R.id.email:
				openMail();
				break;
			
			case R.id.oa:
				// OA and company meeting both pass an empty appId, so they share one preference
				// key in dispatchWithAlert: accepting the notice for one also skips it for the
				// other.
				dispatchWithAlert(DISPATCH_OA, "");
				break;
			
			// Inline version of the openOa flow for IMTopModel.getOneLineTrain. A failed request
			// shows a dialog whose negative button only shows a toast, instead of the plain error
			// toast the other fallbacks use.
			case R.id.oneline:
				
				CollectionAppDTO appDTO = IMTopModel.getInstance().getOneLineTrain();
				LogFileUtil.getInstance().writeUserLog("CollectionAppDTO == null: " + (appDTO == null));
				if (appDTO != null)
				{
					SNManage.getInstance().openHTML5(getContext(), IMTopModel.getInstance().getOneLineTrain());
				}
				else
				{
					workAppModel.getAppDetail("", new IRequestListener()
					{
						
						@Override
						public void onSuccess(Object json)
						{
							String appDetailInfo = ((JSONObject)json).getString("appDetailInfo");
							CollectionAppDTO dto = JSON.parseObject(appDetailInfo, CollectionAppDTO.class);
							if (null == dto)
							{
								((Activity)getContext()).runOnUiThread(new Runnable()
								{
									
									@Override
									public void run()
									{
										Toast.makeText(getContext(), "抱歉，出错了", Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// Same ordering as the other fallbacks: the DTO is cached first and
							// the follow dialog is shown only when isAttend is not 1.
							SNManage.getInstance().savaSNObject(dto);
							if(dto.getIsAttend()!=1)
							{
								((Activity)getContext()).runOnUiThread(new Runnable()
								{
									
									@Override
									public void run()
									{
										 MyAlertDialog.Builder mMyAlertDialog = new MyAlertDialog.Builder(getContext());
								            mMyAlertDialog.setTitle("");
								            mMyAlertDialog.setMessage("你还未关注本服务号").setCancelable(false)
								            .setPositiveButton("", new DialogInterface.OnClickListener()
								            {
								                @Override
								                public void onClick(DialogInterface dialogInterface, int i)
								                {
								                	dialogInterface.cancel();
								                	dialogInterface.dismiss();
								                }
								            })
								            .setNegativeButton("", new DialogInterface.OnClickListener()
								            {
								                @Override
								                public void onClick(DialogInterface dialogInterface, int i)
								                {
								                	getContext().startActivity(new Intent(getContext(), AppDetailActivity.class).putExtra("appId", ""));
								                }
								            });
								            
								            AlertDialog dialog = mMyAlertDialog.create();
								            dialog.show();
									}
								});
							}
						}
						
						@Override
						public void onFailed(Object json)
						{
							// The failure payload must be an HttpResponse for this cast to
							// succeed.
							HttpResponse res = (HttpResponse)json;
							String responseDesc = res.getResponseDesc();
							((Activity)getContext()).runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									MyAlertDialog.Builder mMyAlertDialog = new MyAlertDialog.Builder(getContext());
						            mMyAlertDialog.setTitle("");
						            mMyAlertDialog.setMessage("你还未关注本应用").setCancelable(false)
						            .setPositiveButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	dialogInterface.cancel();
						                	dialogInterface.dismiss();
						                }
						            })
						            .setNegativeButton("", new DialogInterface.OnClickListener()
						            {
						                @Override
						                public void onClick(DialogInterface dialogInterface, int i)
						                {
						                	Toast.makeText(getContext(), "本应用已下架", Toast.LENGTH_SHORT).show();
						                }
						            });
						            
						            AlertDialog dialog = mMyAlertDialog.create();
						            dialog.show();
								}
							});
						}
					});
				}
				
				break;
			
			case R.id.msg_reach:
				// Only the ol layout wires this id; the view's context is passed in, and
				// openVideoMeeting casts it to Activity.
				openVideoMeeting(getContext());
				break;
			
			case R.id.company_meeting:
				// Goes through the notice check with DISPATCH_COMPANY_MEETING, which ends in
				// openCompanyMeeting.
				dispatchWithAlert(DISPATCH_COMPANY_MEETING, "");
				break;
			
			case R.id.step:
				openMgsp();
				break;
			
			case R.id.ll_my_grp:
				MyGroupActivity.start(getContext());
				break;
			case R.id.meeting:
				// The literal 4 equals DISPATCH_MEETING, so this ends in openAnnouncementList; the
				// notice key is LoginUtil.getLN() followed by "_service_no5".
				dispatchWithAlert(4, "service_no5");
				break;
			
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Clears the listener registered in onFinishInflate before detaching, so the IMTopModel
		// singleton no longer calls back into this view.
		IMTopModel.getInstance().setDataChanged(null);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	/**
	 * Adds the children to this frame after XML inflation, picking the layout by oleFilter, and
	 * wires taps only on the ids that layout contains.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		//区分ol版
		if(VWeChatApplication.getInstance().oleFilter(getContext())){
			// ol layout: OA, one-line, video meeting and company meeting entries.
			inflate(getContext(), R.layout.im_top_lable_ol, this);
			findViewById(R.id.oa).setOnClickListener(this);
			findViewById(R.id.oneline).setOnClickListener(this);
			findViewById(R.id.msg_reach).setOnClickListener(this);
			findViewById(R.id.company_meeting).setOnClickListener(this);
		}else{
			// Non-ol layout: customer manager, meeting and my-groups entries, plus the manager
			// logo and name, filled by the same steps refreshManagerView uses.
			inflate(getContext(), R.layout.im_top_lable_vwt, this);
			findViewById(R.id.manager).setOnClickListener(this);
			
			findViewById(R.id.meeting).setOnClickListener(this);
			findViewById(R.id.ll_my_grp).setOnClickListener(this);
			managerImage=(ImageView)findViewById(R.id.manager_image);
			managerTxt=(TextView)findViewById(R.id.manager_txt);
			AppDTO dto =	WorkBeachModelImpl.getCustomManager();
			if(dto!=null&&dto.getLogo()!=null){
				String iconUrl = URLConnect.createNewFileUrl(dto
						.getLogo());
				if(StringUtils.isNotEmpty(iconUrl)){
					Glide.with(VWeChatApplication.getApplication())
					.load(iconUrl).crossFade()
					.transform(new GlideCircleTransform(VWeChatApplication.getApplication()))
					.into(managerImage);
				}
				managerTxt.setText(dto.getName());
			}
		}
		// Wired after the branch because both layouts contain these ids; findViewById would return
		// null and this line would throw if either layout lacked them.
		findViewById(R.id.email).setOnClickListener(this);
		findViewById(R.id.step).setOnClickListener(this);

		unreadView = findViewById(R.id.unread);
		// Registered only after the children exist, followed by one refresh pass.
		IMTopModel.getInstance().setDataChanged(dataChangedListener);
		refresh();
	}

	
	/**
	 * Called by IMTopModel when its data changes; exceptions from refresh are caught and printed
	 * so they never reach the caller.
	 */
	private IOnDataChanged dataChangedListener = new IOnDataChanged()
	{
		
		@Override
		public void onDataChanged()
		{
			try
			{
				refresh();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Each constructor only delegates to FrameLayout; the children are added in onFinishInflate,
	 * which Android calls for views inflated from XML, so a bar built directly in code gets no
	 * children.
	 */
	public IMTopLabel(Context context)
	{
		super(context);
	}
	
	public IMTopLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public IMTopLabel(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Shows a one-time notice per user and app (only when a network is available) before dispatching.
	 */
	private void dispatchWithAlert(final int identity, final String appId)
	{
		// The key is LoginUtil.getLN() + "_" + appId, kept per login name and app in the
		// workgrid_alert file; with appId "service_no5" and a login name L, the key is
		// L_service_no5.
		final SharedPreferences preferences = getContext().getSharedPreferences("workgrid_alert", Context.MODE_PRIVATE);
		boolean isShowed = preferences.getBoolean(LoginUtil.getLN() + "_" + appId, false);
		
		// A stored flag or an oleFilter result of true for the application context skips the
		// notice and dispatches at once.
		if (isShowed || VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication()))
		{
			dispatchAction(identity, appId);
		}
		else
		{
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getContext());
			builder.setTitle("");
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			
			// Without an active, available network the method returns without dispatching, so the
			// tap has no effect until the notice has been accepted once while online.
			if (info == null || !info.isAvailable())
			{
				return;
			}
			builder.setMessage(getContext().getString(R.string.workgrid_alert)).setCancelable(false)
			.setPositiveButton("", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// The positive button only closes the dialog; the flag stays unset and the
					// notice shows again on the next tap.
					dialogInterface.dismiss();
				}
			})
			.setNegativeButton("", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					
					dialogInterface.dismiss();
					// commit writes synchronously before the dispatch, so a second tap right after
					// already finds the flag set.
					preferences.edit().putBoolean(LoginUtil.getLN() + "_" + appId, true).commit();
					dispatchAction(identity, appId);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	public IMTopLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Action codes read by dispatchAction; onClick passes DISPATCH_OA, DISPATCH_COMPANY_MEETING
	 * and the literal 4, which equals DISPATCH_MEETING.
	 */
	private final static int DISPATCH_OA = 1;
	
	private final static int DISPATCH_CUSTOMMANAGER = 2;									//我的客户经理
	
	private final static int DISPATCH_MAIL = 3;												//我的邮件
	
	private final static int DISPATCH_MEETING = 4;
	
	private final static int DISPATCH_COMPANY_MEETING = 5;
	
	private final static int DISPATCH_STEP = 6;
	
	/**
	 * Maps each action code to its opener; any value outside the six codes falls through to
	 * default and does nothing.
	 */
	private void dispatchAction(int identity, String appId)
	{
		switch (identity)
		{
			case DISPATCH_OA:
				openOa();
				break;
			
			case DISPATCH_CUSTOMMANAGER:
				openCustomManager();
				break;
			
			case DISPATCH_MAIL:
				openMail();
				break;
			
			case DISPATCH_MEETING:
				openAnnouncementList();
				break;
			
			case DISPATCH_COMPANY_MEETING:
				openCompanyMeeting();
				break;
			
			case DISPATCH_STEP:
				openMgsp();
				break;
			
			default:
				break;
		}
	}
	/**
	 * Loading dialog of the most recent openVideoMeeting call; each call replaces it, and
	 * dismissLoading closes whatever it holds.
	 */
	private LoadingDialog mDialog;
	
    /**
     * Closes the loading dialog only when the Activity has a window, is not finishing, and the
     * dialog is showing; an exception from dismiss is passed to LogFileUtil instead of being
     * thrown.
     */
    public void dismissLoading()
    {
        if(((Activity)getContext()).getWindow()!=null){
			 if (((Activity)getContext()).isFinishing()) {
			 }else{
				 if (mDialog != null && mDialog.isShowing())
					    {
					        try
					        {
					            mDialog.dismiss();
					        }
					        catch (Exception e)
					        {LogFileUtil.getInstance().onException(e);
					        }
					    }
			 }
		 }
    }
	/**
	 * Shows a loading dialog, fetches a meeting token, initializes VideoMeetingUtil with it and
	 * then starts VideoMainActivity. The dialog is dismissed on every path that ends: init
	 * success, init failure, a null or empty token, and a failed token request.
	 */
	private void openVideoMeeting(final Context context){
		
		mDialog = new LoadingDialog(getContext(), R.style.dialogNeed,"正在努力加载.....");
		mDialog.show();
		MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {

			@Override
			public void onSuccess(Object result) {
				JSONObject json = (JSONObject)result;
				// A null token takes the same else branch below as an empty one.
				final String token = json.getString("token");
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(token!=null&&token.length()>0){
							VideoMeetingUtil.getInstance().setToken(token,getContext(),new VideoMeetingUtil.initListener() {
								
								@Override
								public void onSuccess() {
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoading();
										}
									});
									// Started directly in the init callback, outside the Runnable
									// posted for dismissLoading.
									getContext().startActivity(new Intent(getContext(),
											VideoMainActivity.class));
								}
								
								@Override
								public void onFailed(final String errorCode) {
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoading();
											// Codes -1026 and -1005 share one fixed message; any
											// other code is shown as the toast text itself.
											if("-1026".equals(errorCode)||"-1005".equals(errorCode)){
												Toast.makeText(getContext(), "请联系企业管理员开通该功能使用权限！", Toast
														.LENGTH_LONG).show();
											}else{
												Toast.makeText(getContext(), errorCode, Toast
														.LENGTH_LONG).show();
											}
										}
									});
								}
							});
						}else{
							dismissLoading();
							Toast.makeText(getContext(), "请联系企业管理员开通该功能使用权限！", Toast
									.LENGTH_LONG).show();
						}
					}
				});
				
			}
			
			@Override
			public void onFailure(final String errorCode) {

				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// Same two codes get the fixed message here; unlike the init failure,
						// other codes do not show the code in the toast.
						if("-1026".equals(errorCode)||"-1005".equals(errorCode)){
							Toast.makeText(getContext(), "请联系企业管理员开通该功能使用权限！", Toast
									.LENGTH_LONG).show();
						}else{
							Toast.makeText(getContext(), "", Toast
									.LENGTH_LONG).show();
						}
					}
				});
				
			}
		});
	}
}
