/*
 * A React Native date and time picker view with year, month, day, hour and minute wheels. The date
 * is held as a five-element integer list with a zero-based month, alongside minimum and maximum
 * lists of the same shape. Setters called from JS store the type, bounds, interval and date. After
 * setDate has run, later bound or interval changes call refreshView, which fills in default
 * bounds, clamps the date and rebuilds each wheel's adapter. When the user scrolls a wheel,
 * onItemSelectedInner works out the new field value, clamps the whole date to the bounds, scrolls
 * the wheels whose values moved, stores the result and sends a topChange event to JS.
 */
package com.lantalio.react.views.picker.timepicker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lantalio.react.qrnlib.R;
import com.lantalio.react.views.picker.wheel.NumericWheelAdapter;
import com.lantalio.react.views.picker.wheel.OnItemSelectedListener;
import com.lantalio.react.views.picker.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class QTimePicker extends LinearLayout {

    /**
     * The layouts that setType applies; each one hides a different set of wheels.
     */
    public static enum Type {
        ALL,
        YEAR_MONTH_DAY,
        HOURS_MINS,
        MONTH_DAY_HOUR_MIN,
        YEAR_MONTH
    }

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_minutes;

    private Type mType;
    private int mMinuteInterval = 1;
    /**
     * Indices 0 to 4 hold year, month, day, hour and minute; the month is stored zero-based, so
     * the month wheel shows the stored value plus one.
     */
    private List<Integer> mCurrentDate; // 当前的日期数据
    private List<Integer> mMinimumDate; // 最小日期
    private List<Integer> mMaximumDate; // 最大日期
    /**
     * Becomes true on the first setDate; until then the bound and interval setters only store
     * their values and leave the wheels alone.
     */
    private boolean mIsDateInitialized = false;

    private int mTimeZoneOffsetInMinutes; // 时区偏移(分钟)

    private ReactContext mReactContext;

    private SoundPool mSoundPool;
    private int mSourceId;

    public QTimePicker(Context context){
        super(context);

        init(context);
    }

    private void init(Context context){
        // The context must be a ReactContext, since it is cast here and later used to reach the JS
        // event emitter; any other Context throws ClassCastException.
        mReactContext = (ReactContext)context;
        // A pool of one stream on the system stream; the click sound loaded below reaches the
        // wheels only through setSound(true).
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSourceId = mSoundPool.load(mReactContext, R.raw.click, 1);

        // Inflated without a parent, then added to this layout once the wheels have been found and
        // given their listeners.
        LinearLayout wheelViews = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.rct_time_picker_view, null);
        initWheelViews(mReactContext, wheelViews);
        initWheelViewListener(this);
        addView(wheelViews);
    }

    private void initWheelViews(Context context, LinearLayout targetView){
        wv_year = (WheelView)targetView.findViewById(R.id.time_year);
        wv_month = (WheelView)targetView.findViewById(R.id.time_month);
        wv_day = (WheelView)targetView.findViewById(R.id.time_day);
        wv_hours = (WheelView)targetView.findViewById(R.id.time_hour);
        wv_minutes = (WheelView)targetView.findViewById(R.id.time_min);

        // 添加"年"标签
        wv_year.setLabel(context.getString(R.string.pickerview_year));

        // 添加"月"标签
        wv_month.setLabel(context.getString(R.string.pickerview_month));

        // 添加"日"标签
        wv_day.setLabel(context.getString(R.string.pickerview_day));

        // 添加"时"标签
        wv_hours.setLabel(context.getString(R.string.pickerview_hours));

        // 添加"分"标签
        wv_minutes.setLabel(context.getString(R.string.pickerview_minutes));
    }

    /**
     * Each wheel's listener forwards its index with the position of the field it owns in
     * mCurrentDate; only the minute wheel passes the minute interval as its step.
     */
    private void initWheelViewListener(ViewGroup viewGroup){
        OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                onItemSelectedInner(0, index, 1);
            }
        };

        OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                onItemSelectedInner(1, index, 1);
            }
        };

        OnItemSelectedListener wheelListener_day = new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                onItemSelectedInner(2, index, 1);
            }
        };

        OnItemSelectedListener wheelListener_hour = new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                if (mType == QTimePicker.Type.HOURS_MINS) {
                    // In the hours-and-minutes layout, the hour index first goes to
                    // QDateUtil.updateCurrentDate, and its result replaces mCurrentDate before the
                    // shared handling runs.
                    mCurrentDate = QDateUtil.updateCurrentDate(mCurrentDate, mMinimumDate, mMaximumDate, index, 3);
                }
                onItemSelectedInner(3, index, 1);
            }
        };

        OnItemSelectedListener wheelListener_minute = new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                onItemSelectedInner(4, index, mMinuteInterval);
            }
        };

        wv_year.setOnItemSelectedListener(wheelListener_year);
        wv_month.setOnItemSelectedListener(wheelListener_month);
        wv_day.setOnItemSelectedListener(wheelListener_day);
        wv_hours.setOnItemSelectedListener(wheelListener_hour);
        wv_minutes.setOnItemSelectedListener(wheelListener_minute);
    }

    /**
     * itemInterval 默认为1
     */
    private void onItemSelectedInner(int whichItem, int value, int itemInterval) {
        // A step below one would map every index onto the range start, so it is raised to one.
        if (itemInterval < 1) {
            itemInterval = 1;
        }
        int start_num = QDateUtil.getVisibleItemRange(mCurrentDate, whichItem)[0];
        if (whichItem == 1) {//month从0开始
            --start_num;
        }
        // The index counts steps from the wheel's range start. Example: a minute range starting at
        // 0 with interval 15 and index 3 gives 45; for the month, a range start of 1 becomes 0,
        // and index 4 gives stored month 4, shown as 5.
        int after_num = start_num + value * itemInterval;
        // If the wheel landed on the value already stored, nothing changes and no event is sent to
        // JS.
        if(after_num != mCurrentDate.get(whichItem)){

            int size = mCurrentDate.size();

            // A working copy, so mCurrentDate still holds the old values for the comparisons in
            // the loop below.
            List<Integer> changedArray = new ArrayList<Integer>();
            for(int i = 0; i < size; i++){
                changedArray.add(i, mCurrentDate.get(i));
            }

            changedArray.set(whichItem, after_num);
            // The day is kept within the days of its (new) month.
            changedArray.set(2, Math.min(changedArray.get(2), QDateUtil.getVisibleItemRange(changedArray, 2)[1]));
            // Bounds rounded to the step of the field being edited, so a clamped minute still
            // falls on a wheel item.
            List<Integer> startArray = getFixedMinDate(whichItem, itemInterval);
            List<Integer> endArray = getFixedMaxDate(whichItem, itemInterval);
            // A date before the minimum or after the maximum is replaced as a whole by that bound,
            // not only in the edited field.
            if (QDateUtil.compareDate(startArray, changedArray) > 0) {
                QDateUtil.cloneDate(changedArray, startArray);
            } else if (QDateUtil.compareDate(changedArray, endArray) > 0) {
                QDateUtil.cloneDate(changedArray, endArray);
            }

            // Fields before whichItem are never scrolled. The edited wheel is always scrolled to
            // its final value, while later wheels scroll only when clamping or the day limit
            // changed them. Hidden wheels are skipped.
            for (int i = whichItem; i < size; i++) {
                int current = mCurrentDate.get(i);
                int changed = changedArray.get(i);

                if(i != whichItem && current == changed){
                    continue;
                }

                switch (i) {
                    case 0: {
                        if (wv_year.getVisibility() == VISIBLE) {
                            wv_year.setObjectByScroll(changed);
                        }
                        break;
                    }
                    case 1: {
                        if (wv_month.getVisibility() == VISIBLE) {
                            // The wheel shows months one-based, so one is added to the stored
                            // value.
                            wv_month.setObjectByScroll(changed + 1);
                        }
                        break;
                    }
                    case 2: {
                        if (wv_day.getVisibility() == VISIBLE) {
                            wv_day.setObjectByScroll(changed);
                        }
                        break;
                    }
                    case 3: {
                        if (wv_hours.getVisibility() == VISIBLE) {
                            wv_hours.setObjectByScroll(changed);
                        }
                        break;
                    }
                    case 4: {
                        if (wv_minutes.getVisibility() == VISIBLE) {
                            wv_minutes.setObjectByScroll(changed);
                        }
                        break;
                    }
                }
            }

            QDateUtil.cloneDate(mCurrentDate, changedArray);// 把所有改变过的 更新
            // A new year or month gives the day wheel the days of the new month.
            if (whichItem < 2) {
                refreshDayView();
            }
            notifyJs(this);
        }

    }

    /**
     * 获取应该可以滑动的最小date
     */
    private List<Integer> getFixedMinDate(int whichItem, int interval) {
        // Returns mMinimumDate itself unless rounding is needed, so callers must not modify the
        // result. Example: a minimum minute of 7 with interval 5 has remainder 2 and becomes 7 + 5
        // - 2 = 10. With interval 1, or a value already a multiple, the list is returned as is.
        List<Integer> minArray = mMinimumDate;
        int num = minArray.get(whichItem);
        int remainder = num % interval;
        if (interval > 1 && remainder != 0) {
            minArray = new ArrayList<Integer>();
            for(int i = 0; i < mMinimumDate.size(); i++){
                minArray.add(i, mMinimumDate.get(i));
            }
            minArray.set(whichItem, num + interval - remainder);
        }
        return minArray;
    }

    /**
     * 获取应该可以滑动的最大date
     */
    private List<Integer> getFixedMaxDate(int whichItem, int interval) {
        // Rounds down instead of up: a maximum minute of 58 with interval 15 has remainder 13 and
        // becomes 45.
        List<Integer> maxArray = mMaximumDate;
        int num = maxArray.get(whichItem);
        int remainder = num % interval;
        if (interval > 1 && remainder != 0) {
            maxArray = new ArrayList<Integer>();
            for(int i = 0; i < mMaximumDate.size(); i++){
                maxArray.add(i, mMaximumDate.get(i));
            }
            maxArray.set(whichItem, num - remainder);
        }
        return maxArray;
    }

    /**
     * verifyDate must run first, so that every refresh reads non-null bounds and a date inside
     * them; each refresh then replaces its wheel's adapter and selected item.
     */
    private void refreshView(){
        verifyDate();

        refreshYearView();
        refreshMonthView();
        refreshDayView();
        refreshHourView();
        refreshMinView();
    }

    private void verifyDate(){
        if(mMinimumDate == null || mMinimumDate.size() <= 0){
            // The default used when no minimum was set or an empty list was given.
            mMinimumDate = QDateUtil.convertToDateArray("1900-01-01 00:00");// 设置最小时间
        }

        if(mMaximumDate == null || mMaximumDate.size() <= 0){
            mMaximumDate = QDateUtil.convertToDateArray("2100-01-01 00:00");// 设置最大时间
        }

        // A missing, empty or too-early date becomes a fresh copy of the minimum; a too-late date
        // is overwritten in place with the maximum.
        if(mCurrentDate == null || mCurrentDate.size() <= 0 || QDateUtil.compareDate(mMinimumDate, mCurrentDate) > 0){
            mCurrentDate = new ArrayList<Integer>(mMinimumDate);// 设置选择时间
        }else if(QDateUtil.compareDate(mCurrentDate, mMaximumDate) > 0){
            QDateUtil.cloneDate(mCurrentDate, mMaximumDate);// 设置选择时间
        }
    }

    private void refreshYearView(){
        Integer[] itemsYear = QDateUtil.getVisibleItemRange(mCurrentDate, 0);
        wv_year.setAdapter(new NumericWheelAdapter(itemsYear[0], itemsYear[1]));
        wv_year.setCurrentItem(mCurrentDate.get(0) - itemsYear[0]);
    }

    private void refreshMonthView(){
        Integer[] itemsMonth = QDateUtil.getVisibleItemRange(mCurrentDate, 1);
        wv_month.setAdapter(new NumericWheelAdapter(itemsMonth[0], itemsMonth[1]));
        // The stored month is zero-based, so one is added before subtracting the range start to
        // get the item index.
        wv_month.setCurrentItem(mCurrentDate.get(1) + 1 - itemsMonth[0]);
    }

    private void refreshDayView(){
        Integer[] itemsDay = QDateUtil.getVisibleItemRange(mCurrentDate, 2);
        wv_day.setAdapter(new NumericWheelAdapter(itemsDay[0], itemsDay[1]));
        wv_day.setCurrentItem(mCurrentDate.get(2) - itemsDay[0]);
    }

    private void refreshHourView(){
        Integer[] itemsHour = QDateUtil.getVisibleItemRange(mCurrentDate, 3);
        wv_hours.setAdapter(new NumericWheelAdapter(itemsHour[0], itemsHour[1]));
        wv_hours.setCurrentItem(mCurrentDate.get(3) - itemsHour[0]);
    }

    private void refreshMinView(){
        Integer[] itemsMin = QDateUtil.getVisibleItemRange(mCurrentDate, 4);
        wv_minutes.setAdapter(new NumericWheelAdapter(itemsMin[0], itemsMin[1], mMinuteInterval));
        // Items step by the interval from the range start, so the index is the distance divided by
        // the interval: minute 30 from start 0 at interval 15 is item 2.
        wv_minutes.setCurrentItem((mCurrentDate.get(4) - itemsMin[0]) / mMinuteInterval);
    }

    /**
     * The month is sent as stored, zero-based, in a topChange event addressed to the id of the
     * given view.
     */
    private void notifyJs(ViewGroup viewGroup){
        WritableMap event = Arguments.createMap();
        event.putInt("year", mCurrentDate.get(0));
        event.putInt("month", mCurrentDate.get(1));
        event.putInt("day", mCurrentDate.get(2));
        event.putInt("hour", mCurrentDate.get(3));
        event.putInt("min", mCurrentDate.get(4));
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewGroup.getId(), "topChange", event);
    }

    ///////////////////////////////////////////////// setting /////////////////////////////////////////////////
    public void setType(Type type){
        mType = type;

        // The base size is multiplied by 3 for the layouts showing four or five wheels and by 4
        // for those showing two or three, so ALL gives 18 and YEAR_MONTH gives 24. A null type
        // throws when the switch reads it.
        int textSize = 6;
        switch (mType) {
            case ALL:
                textSize = textSize * 3;
                break;
            case YEAR_MONTH_DAY:
                textSize = textSize * 4;
                wv_hours.setVisibility(View.GONE);
                wv_minutes.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                textSize = textSize * 4;
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                textSize = textSize * 3;
                wv_year.setVisibility(View.GONE);
                break;
            case YEAR_MONTH:
                textSize = textSize * 4;
                wv_day.setVisibility(View.GONE);
                wv_hours.setVisibility(View.GONE);
                wv_minutes.setVisibility(View.GONE);
        }
        wv_day.setTextSize(textSize);
        wv_month.setTextSize(textSize);
        wv_year.setTextSize(textSize);
        wv_hours.setTextSize(textSize);
        wv_minutes.setTextSize(textSize);
    }

    public void setDate(List<Integer> date){
        // The date is taken only when it differs from the stored one, or when either is null; an
        // equal date returns early without a refresh. The given list is stored by reference.
        if(mCurrentDate == null || date == null || QDateUtil.compareDate(mCurrentDate, date) != 0){
            mCurrentDate = date;
        }else{
            return;
        }

        if(!mIsDateInitialized){
            mIsDateInitialized = true;
        }

        refreshView();
    }

    public void setMaximumDate(List<Integer> maximumDate){
        mMaximumDate = maximumDate;

        // Before the first setDate, the new bound is only stored, and setDate's refresh applies it
        // later.
        if(mIsDateInitialized){
            refreshView();
        }
    }

    public void setMinimumDate(List<Integer> minimumDate){
        mMinimumDate = minimumDate;

        if(mIsDateInitialized){
            refreshView();
        }
    }

    public void setMinuteInterval(int minuteInterval){
        mMinuteInterval = minuteInterval;
        // Zero would divide by zero when refreshMinView computes the selected item, so it falls
        // back to one.
        if (mMinuteInterval == 0) {
            mMinuteInterval = 1;
        }

        if(mIsDateInitialized){
            refreshView();
        }
    }

    public void setTimeZoneOffsetInMinutes(int timeZoneOffsetInMinutes){
        mTimeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
    }

    /**
     * Applies the same cyclic setting to all five wheels, hidden or not.
     */
    public void setCyclic(boolean isCyclic){
        wv_year.setCyclic(isCyclic);
        wv_month.setCyclic(isCyclic);
        wv_day.setCyclic(isCyclic);
        wv_hours.setCyclic(isCyclic);
        wv_minutes.setCyclic(isCyclic);
    }

    public void setSound(boolean isEnable){
        // Enabling hands every wheel the shared pool and the click sound id loaded in init.
        if(isEnable) {
            wv_year.setSound(mSoundPool, mSourceId);
            wv_month.setSound(mSoundPool, mSourceId);
            wv_day.setSound(mSoundPool, mSourceId);
            wv_hours.setSound(mSoundPool, mSourceId);
            wv_minutes.setSound(mSoundPool, mSourceId);
        }
    }
}
