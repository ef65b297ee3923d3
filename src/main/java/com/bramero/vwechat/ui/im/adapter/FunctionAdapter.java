/*
 * Binds function-panel entries (maps with "image", "name" and "id") to item views of a chat screen
 * and sends taps on each entry's icon to the owning BaseIMActivity. getView inflates or reuses a
 * row through a ChatHolder tag and fills it from the map at that position. It then sets a click
 * listener that switches on the "id" value to hide the panel, open a picker, or start an activity
 * for a result.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.IMLocationActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.rennodor.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class FunctionAdapter extends BaseAdapter
{ 
    /**
     * Keeps the three child views of an inflated row so that reused rows skip findViewById.
     */
    private class ChatHolder
    {
        private LinearLayout choiceLayout;
        private ImageView choiceIcon;
        private TextView  choiceText; 
    }
    
    private LayoutInflater inflater;
    BaseIMActivity activity;
    /**
     * Each map needs an Integer drawable under "image", a "name", and an "id" whose string form
     * parses as an int, or binding and clicks throw.
     */
    List<Map<String,Object>> functionItems;
    ACache cache ;
    @Override
    public int getCount()
    {
        return functionItems.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns null for every position, so getItem gives no access to the entry maps.
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

    	ChatHolder holder;
        View view = null;
    	if (convertView == null)
        {
            holder = new ChatHolder();
            if (inflater == null)
            {
                inflater = LayoutInflater.from(parent.getContext());
            }
            // Inflated with a null root, so the item root's layout params are not resolved against
            // the parent.
            view =  inflater.inflate(R.layout.im_msg_detail_footer_item, null);

            holder.choiceLayout = (LinearLayout) view.findViewById(R.id.ll_function_choice);
            holder.choiceIcon = (ImageView) view.findViewById(R.id.iv_function_choice);
            holder.choiceText = (TextView) view.findViewById(R.id.tv_function_choice);
         
            view.setTag(holder);

        }
        else
        {
            holder = (ChatHolder) convertView.getTag();
            view = convertView;
        }
    	
    	holder.choiceLayout.setBackgroundResource((Integer)functionItems.get(position).get("image"));
    	holder.choiceText.setText(functionItems.get(position).get("name").toString());
    	
    	// A new listener is set on each bind, so a recycled view always acts on its current
    	// position.
    	holder.choiceIcon.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v)
			{
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The id is turned into a String before parsing, so both Integer 4 and "4" give 4
				// and open the file picker. Ids without a case fall to default and do nothing.
				switch (Integer.parseInt(String.valueOf(functionItems.get(position).get("id")))) {
				case 0:
					{
						activity.functionLayout.setVisibility(View.GONE);
						activity.functionShown = false;
						activity.hideFunctionPanels();	
					}
					break;
				case 1:
					{
						activity.showPhotoPicker();
					}
					break;
				case 2:
					{
						Intent i = new Intent(activity,
								IMLocationActivity.class);
						activity.startActivityForResult(i, 123);
					}
					break;
				case 3:
					{
						activity.showPhotoPicker();
					}
					break;
				case 4:
					{
						Intent intentfile = new Intent();
						intentfile.setClass(activity, FileSelectActivity.class);
						// The file picker may return up to 5 files and is given the result code
						// that matches request code 1234.
						intentfile.putExtra("MAX_COUNT", 5);
						intentfile.putExtra("RESULT_CODE", 1234);
						activity.startActivityForResult(intentfile, 1234);
					}
					break;

				case 6:
					{
						Intent intent = new Intent(activity,
								CallMemPickAndStartActivity.class);
						intent.putExtra("mode", 600);
						activity.startActivityForResult(intent,
								123);
					}
					break;
				case 8://阅后即焚
					// The key includes the login, so each account sees the dialog until it
					// confirms, because an empty cached value counts as unconfirmed.
					if (StringUtils.isEmpty(cache.getAsString(LoginUtil.getLN()+"YHJF"))) {
						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
						builder.setTitle("温馨提示");
						builder.setMessage("您将要发送的是私密消息，销毁时间为30s")
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												cache.put(LoginUtil.getLN()+"YHJF", "true");
												dialog.cancel();
												dialog.dismiss();
												activity.showFireInput();
											}
										}).show();
					} else {
						activity.showFireInput();
					}
					break;
					default:
						break;
				}
				// Placed after the switch so that every branch, default included, reaches the exit
				// matching onClickEventEnter.
				NBSActionInstrumentation.onClickEventExit();
			}
		});
        
       return view;
    }
    
}
