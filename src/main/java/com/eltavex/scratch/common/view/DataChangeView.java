/*
 * Shows an inflated icon, message and button to stand in for loading, error or empty content.
 * showLoading swaps in an animated icon, stopLoading and reset clear the icon, text and button,
 * and showError clears through stopLoading and then shows a message and error icon. The
 * loadingAnimation field carries the running animation between these calls. A tap anywhere on the
 * view goes to the refresh listener, but only after showError has made the view clickable.
 */
package com.eltavex.scratch.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavex.scratch.R;

/**
 * 数据变化/网络状态改变的视图
 */
public class DataChangeView extends RelativeLayout implements View.OnClickListener{

	private ImageView 		iconView;
	private ShapeTextView 	funButton;
	private TextView 		contentView;

	private OnFunctionListener 	functionListener;
	private OnRefreshListener 	refreshListener;
	private AnimationDrawable 	loadingAnimation;

	public DataChangeView(Context context) {
		super(context);
		init(context);
	}

	public DataChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.sc_view_list_empty, this);
		iconView = (ImageView) findViewById(R.id.iv_view_icon);
		contentView = (TextView) findViewById(R.id.tv_view_content);

		setOnClickListener(this);
		// setOnClickListener turns clicking on, so it is turned off again here to keep taps from
		// refreshing until an error is shown.
		setClickable(false);
		funButton = (ShapeTextView) findViewById(R.id.btn_menu_fun);
	}

	/**
	 * 显示正在加载界面
	 */
	public void showLoadingView(){
		// Passes a fixed default message to showLoading.
		showLoading("\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u540e...");
	}

	/**
	 * 显示正在加载界面
	 */
	public void showLoading(String message){
		setVisibility(View.VISIBLE);
		setClickable(false);
		// Stops any earlier animation before the icon drawable is replaced.
		if(loadingAnimation != null){
    		loadingAnimation.stop();
    		loadingAnimation = null;
    	}
		if(funButton != null){
			funButton.setVisibility(View.GONE);
			funButton.setOnClickListener(null);
		}
        if(contentView != null)
        	contentView.setText(message);
        if(iconView != null){
        	iconView.setImageResource(R.drawable.loading_anim);
        	// The cast needs loading_anim to be an animation-list drawable, or it throws
        	// ClassCastException.
        	loadingAnimation = (AnimationDrawable) iconView.getDrawable();
     		loadingAnimation.start();
        }
	}

	/**
	 * 停止加载所有动画
	 */
	public void stopLoading(){
		
		// Only a running animation is stopped and released.
		if(loadingAnimation != null && loadingAnimation.isRunning()){
    		loadingAnimation.stop();
    		loadingAnimation = null;
    	}
		if(iconView != null)
			iconView.setImageResource(0);
		if(contentView != null){
			contentView.setText("");
		}
		if(funButton != null){
			funButton.setVisibility(View.GONE);
			funButton.setOnClickListener(null);
		}
	}
    
	/**
	 * 重置状态
	 */
    public void reset(){
    	if(iconView != null)
    		iconView.setImageResource(0);
    	if(loadingAnimation != null && loadingAnimation.isRunning()){
    		loadingAnimation.stop();
    		loadingAnimation = null;
    	}
    	if(contentView != null)
    		contentView.setText("");
		if(funButton != null){
			funButton.setVisibility(View.GONE);
			funButton.setOnClickListener(null);
		}
    }

	/**
	 * 显示加载失败错误信息(带icon)
	 */
	public void showErrorMessage(String message, int icon){
		this.showError(message, icon);
	}
    
    /**
     * 加载失败显示视图
     */
    public void showError(String message,int icon){
    	setVisibility(View.VISIBLE);
    	// Runs first so any loading animation stops before the error icon replaces it.
    	stopLoading();
    	
    	if(contentView != null)
    		contentView.setText(message);
    	if(iconView != null){
    		// An icon of 0 picks the default network error drawable.
    		if(icon != 0)
    			iconView.setImageResource(icon);
    		else
    			iconView.setImageResource(R.drawable.ic_net_error);
    	}
    	// Lets a tap on the error screen call onRefresh.
    	setClickable(true);
    }

	@Override
	public void onClick(View v) {
		if(refreshListener != null)
			refreshListener.onRefresh();
	}

	public void setHeight(int height){
		// The height is set in pixels on the inflated root's layout params.
		findViewById(R.id.view_root_view).getLayoutParams().height = height;
	}
	
	/**
	 * 设置功能点击接口
	 */
	public void setOnFuctionListener(OnFunctionListener listener){
		functionListener = listener;
	}
	
	/**
	 * 设置刷新点击接口
	 */
	public void setOnRefreshListener(OnRefreshListener listener){
		refreshListener = listener;
	}

	/*-------------------- 接口list --------------------*/
	
	public interface OnFunctionListener{
		
	}
	
	public interface OnRefreshListener{
		void onRefresh();
	}
}
