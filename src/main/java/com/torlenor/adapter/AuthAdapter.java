/*
 * Adapts a list of AuthBean entries to receive_view rows showing nick name, last-modified date and
 * comment. The list can be replaced with setAuths or extended with addAuths. getCount re-reads the
 * list size on every call rather than keeping a size from construction, so rows added through
 * either method are counted.
 */
package com.torlenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlenor.activity.R;
import com.torlenor.bean.AuthBean;

import java.util.ArrayList;

public class AuthAdapter extends BaseAdapter 
{	
	private Context		context;

	private int			count;

	private ArrayList<AuthBean> auths;
	
	public AuthAdapter(Context context) 
	{
		super();
		this.context = context;
	}

	public int getCount()
	{
		if(auths!=null)
			count=auths.size();
		else
			count=0;
		return count;
	}
	
	public Object getItem(int position) 
	{
		return position;
	}
	
	public long getItemId(int position) 
	{
		return position;
	}
	public void setAuths(ArrayList<AuthBean> auths) 
	{
		this.auths = auths;
	}
	public ArrayList<AuthBean> getAuths() 
	{
		return auths;
	}
	public void addAuths(ArrayList<AuthBean> auths) 
	{
		
		// With a list already held, the new beans are appended to it; otherwise the passed list
		// object itself is kept, so later appends go into the caller's list.
		if(this.auths!=null)
		{
			for(AuthBean bean:auths)
			{
				this.auths.add(bean);
			}
		}
		else
		{
			this.auths=auths;
		}
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 实例化视图对象
		View v = LayoutInflater.from(context).inflate(R.layout.receive_view, null);
		// 获取视图中的所有控件
		if(auths!=null)
		{						
			TextView authName=(TextView)v.findViewById(R.id.authName);
			TextView receiveTime=(TextView)v.findViewById(R.id.receiveTime);
			TextView content=(TextView)v.findViewById(R.id.content);
			// 构建商品信息视图
			authName.setText(auths.get(position).getNickName());
			receiveTime.setText(auths.get(position).getLastModifiedDate());
			// Each of the spellings <br>, <br/> and <br /> becomes a newline, e.g. "a<br />b"
			// shows on two lines.
			content.setText(auths.get(position).getComment().replace("<br>","\n").replace("<br/>","\n").replace("<br />", "\n"));
		}
		
		return v;
	}

}
