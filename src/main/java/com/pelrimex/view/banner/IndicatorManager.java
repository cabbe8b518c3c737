/*
 * Holds one app-wide banner indicator type, NONE_INDICATOR by default, in a lazily created
 * singleton; the holder class builds the instance on the first getInstance call.
 */
package com.pelrimex.view.banner;

public class IndicatorManager {
	
	private AdPlayBanner.IndicatorType mIndicatorType = AdPlayBanner.IndicatorType.NONE_INDICATOR;
	
	private static class SingletonHolder {
		private static final IndicatorManager INSTANCE = new IndicatorManager();
	}
	
	private IndicatorManager() {
		
	}
	
	public static final IndicatorManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void setIndicatorType(AdPlayBanner.IndicatorType indicatorType){
		this.mIndicatorType = indicatorType;
	}
	
	public AdPlayBanner.IndicatorType getIndicatorType(){
		return mIndicatorType;
	}

}
