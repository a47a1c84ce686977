/*
 * Builds a full-screen RelativeLayout and places views on it by absolute position and size,
 * keeping a ViewAttr record for each view keyed by its ID from ViewIDGenerator. The five-argument
 * addView is the only method that creates a record; the setters update both the record and the
 * view so they stay in step, while the getters read only the record. Views added through
 * addView(View) or addViewToScreenCenter have no record, so getViewAttr returns null and the
 * attribute getters and setters throw NullPointerException for them. getScrollView wraps the
 * layout in a ScrollView created on first use.
 */
package cn.edu.vellelor.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.edu.vellelor.utils.domain.ViewAttr;
import cn.edu.vellelor.utils.service.ViewIDGenerator;
import cn.edu.vellelor.utils.system.CommonValues;

import java.util.ArrayList;
import java.util.List;

/*
 * 这个类主要用来根据组件的ID来获取对应组件属性和对应的组件。
 */
public class ViewUtils{
	
	private Context context;
	/**
	 * Holds entries only for views added through the five-argument addView.
	 */
	private List<ViewAttr> viewAttrs;
	private RelativeLayout relativeLayout;

	
	public ViewUtils(Context context) {
		super();
		this.context = context;
		initLayout(context);
	}

	/**
	 * Calling this again replaces both the record list and the layout; views on the old layout are
	 * not carried over.
	 */
	public void initLayout(Context context){
		viewAttrs = new ArrayList<>();
		relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(ViewIDGenerator.nextID());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(layoutParams);
	}
	
	/*
	 * 这个方法只向面板上添加组件，不管是否显示属于那个view了。
	 */
	public void addView(View view){  //已经加入了RelativeLauot中了
		// No ID is assigned and no ViewAttr is recorded for this view.
		relativeLayout.addView(view);
	}
	
	/*
	 * 给该面板上添加组件，有了相关的详细配置，由这个类来自动分配组件ID.
	 */
	public void addView(View view,float vX, float vY, int vWidth, int vHeight){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vWidth, vHeight);
		view.setX(vX);
		view.setY(vY);
		view.setLayoutParams(layoutParams);
		// The ViewAttr below captures this same ID, which is how later lookups find the record.
		view.setId(ViewIDGenerator.nextID());
		relativeLayout.addView(view);
		viewAttrs.add(new ViewAttr(view.getId(), vX, vY, vWidth, vHeight));
	}
	
	public void addViewToScreenCenter(View view){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The view gets an ID but no ViewAttr, so the attribute methods cannot be used on it.
		view.setId(ViewIDGenerator.nextID());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(layoutParams);
		relativeLayout.addView(view);
	}
	
	
	public void removeView(View view){    //移除组件，在有的时候，组件和组件属性要区别对待
		relativeLayout.removeView(view);
		ViewIDGenerator.removeID(view.getId());
		for (ViewAttr viAttr : viewAttrs) {
			if(viAttr.getvID()==view.getId()){
				viewAttrs.remove(viAttr);
				// Breaking right after the removal stops the loop before it iterates the changed
				// list, which would throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	public View getView(int vID){ //在有的时候，组件和组件属性要区别对待
		// findViewById also searches nested children and returns null when no view has the ID.
		return relativeLayout.findViewById(vID);
	}
	
	public ViewAttr getViewAttr(int vID){
		for (ViewAttr viewAttr : viewAttrs) {
			if(vID==viewAttr.getvID())
				return viewAttr;
		}
		// Callers below use the result directly, so a missing record surfaces as a
		// NullPointerException there.
		return null;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		// A ScrollView already created keeps wrapping the previous layout, and the records are
		// left unchanged.
		this.relativeLayout = relativeLayout;
	}
	
	/*
	 * 手动维护好组件的相关属性，然后展示组件，一旦使用了这个，不能以android:fillViewport=true的特殊情况来使用了。
	 */
	private ScrollView scrollView=null;
	/**
	 * Created once on the first call and wrapping the layout current at that time; later calls
	 * return the same instance.
	 */
	public ScrollView getScrollView(){
		if(null==scrollView){
			scrollView=new ScrollView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			scrollView.setLayoutParams(layoutParams);
			scrollView.addView(relativeLayout);
		}
		return scrollView;
	}
	
	public void setScreenCenter(View view){
		// With a 1080-pixel-wide screen and a 400-pixel view, x is 340; the sizes come from the
		// view's ViewAttr.
		float x = (DeviceInfoUtils.getScreenWidth(context)-getViewWidth(view))/2;
		float y = (DeviceInfoUtils.getScreenHeight(context)-getViewHeight(view))/2;
		view.setX(x);
		view.setY(y);
		// The record is updated too so that getViewX and getViewY match the view's new position.
		getViewAttr(view.getId()).setvX(x);
		getViewAttr(view.getId()).setvY(y);
	}
	
	/*
	 * 这个方法不自动设置组件的position， 主要是为了设置好组件的详细属性后再来判断view相对RelativeLayout的位置；
	 * view的X和Y坐标应该根据具体的方法来计算。
	 */
	public void setViewPosition(View view,int position){
		// The cast requires RelativeLayout.LayoutParams, which both placement methods above set.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Positions 0 to 8 form a three-by-three grid read row by row; other values add no rule.
		// Rules accumulate, so calling this twice keeps the earlier rules.
		switch (position) {
		// Top alignment needs no rule because RelativeLayout places children at the top by
		// default.
		case 0:   //顶部左对齐
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 1:   //顶部水平居中
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case 2:   //顶部右对齐
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case 3:   //左侧垂直居中
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case 4:   //居中
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;
		case 5:   //右侧垂直居中
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		   break;
		case 6:   //底部左对齐
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case 7://底部水平居中：
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		// Bottom right corner.
		case 8:
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		default:
			break;
		}
	}
	
	public int getViewWidth(View view){
		return getViewAttr(view.getId()).getvWidth();
	}
	public int getViewHeight(View view){
		return getViewAttr(view.getId()).getvHeight();
	}
	public float getViewX(View view){
		return getViewAttr(view.getId()).getvX();
	}
	public float getViewY(View view){
		return getViewAttr(view.getId()).getvY();
	}
	public void setViewX(View view,float x){
		getViewAttr(view.getId()).setvX(x);
		view.setX(x);
	}
	public void setViewY(View view,float y){
		getViewAttr(view.getId()).setvY(y);
		view.setY(y);
	}
	public void setViewWidth(View view,int width){
		getViewAttr(view.getId()).setvWidth(width);
		view.getLayoutParams().width = width;
	}
	public void setViewHeight(View view,int height){
		getViewAttr(view.getId()).setvHeight(height);
		view.getLayoutParams().height = height;
	}
	
	public void setCustomActionBar(int height,int backgroudColor){
		View actionBar = new View(context);
		actionBar.setX(0);
		actionBar.setY(0);
		actionBar.setBackgroundColor(backgroudColor);
		// Spans the full width at the given pixel height; added through addView(View), so it has
		// no ViewAttr.
		actionBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		addView(actionBar);
	}
	
	public int getPixelFromDp(float dpval){
		// The cast truncates: at density 1.5, 33 dp is 49.5 and becomes 49 pixels.
		return (int) (dpval*CommonValues.denstity);
	}
	
	public void setViewDpWidth(View view,int dpwidth){
		getViewAttr(view.getId()).setvWidth(getPixelFromDp(dpwidth));
		view.getLayoutParams().width=getPixelFromDp(dpwidth);
	}
	
	public void setViewDpHeight(View view,int dpheight){
		getViewAttr(view.getId()).setvHeight(getPixelFromDp(dpheight));
		view.getLayoutParams().height=getPixelFromDp(dpheight);
	}
	
	// orientation 为 0 时按屏幕宽度缩放，否则按屏幕高度缩放
	public void setViewScaleWidth(View view,float scale,int orientation){
		// With screenPixWidth 1080 and scale 0.5 the width becomes 540 pixels.
		if(0==orientation){
			getViewAttr(view.getId()).setvWidth((int)(CommonValues.screenPixWidth*scale));
			view.getLayoutParams().width = (int)(CommonValues.screenPixWidth*scale);
		}else{
			getViewAttr(view.getId()).setvWidth((int)(CommonValues.screenPixHeight*scale));
			view.getLayoutParams().width = (int)(CommonValues.screenPixHeight*scale);
		}
	}
	
	public void setViewScaleHeight(View view,float scale,int orientation){
		if(0==orientation){
			// The height is also scaled from the screen width when orientation is 0, so a scale of
			// 0.25 on a 1080-pixel-wide screen gives 270 pixels.
			getViewAttr(view.getId()).setvHeight((int)(CommonValues.screenPixWidth*scale));
			view.getLayoutParams().height = (int)(CommonValues.screenPixWidth*scale);
		}else{
			getViewAttr(view.getId()).setvHeight((int)(CommonValues.screenPixHeight*scale));
			view.getLayoutParams().height = (int)(CommonValues.screenPixHeight*scale);
		}
	}
	
}
